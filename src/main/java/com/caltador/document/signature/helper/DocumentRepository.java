/*
 * Reads every DocumentModel row from LitePal and returns those whose file still exists on disk. It
 * deletes the rows whose file is gone, so each call also prunes the table.
 */
package com.caltador.document.signature.helper;

import com.caltador.document.signature.entity.DocumentModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * 文件仓库
 */
public class DocumentRepository {

    /**
     * 读取现有文档
     */
    public static ArrayList<DocumentModel> getExistingDocuments() {
        ArrayList<DocumentModel> existingDocuments = new ArrayList<>();
        ArrayList<DocumentModel> missingDocuments = new ArrayList<>();
        List<DocumentModel> documents = LitePal.findAll(DocumentModel.class);
        for (DocumentModel document : documents) {
            String path = document.getPath();
            // An empty table returns an empty list and deletes nothing.
            if (new File(path).exists()) {
                existingDocuments.add(document);
            } else {
                missingDocuments.add(document);
            }
        }

        if (missingDocuments.size() > 0) {
            //删除文件已不存在的记录
            for (DocumentModel document : missingDocuments) {
                // Rows are deleted one by one by id after the scan finishes, so the loop over the
                // loaded list only reads.
                LitePal.delete(DocumentModel.class, document.getId());
            }
        }

        return existingDocuments;
    }

}
