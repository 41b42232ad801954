/*
 * Plain stand-in for the Pangle ad SDK (an ad service, not rebuilt here): the personalisation
 * notice of a dislike dialog; the placeholder ads have none.
 */
package com.bytedance.sdk.openadsdk;

public class PersonalizationPrompt {
}
