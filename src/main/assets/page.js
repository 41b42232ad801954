// Called by PrivacyActivity once the page has loaded.
function fill(cls, text) { document.querySelectorAll("." + cls).forEach(function (e) { e.textContent = text; }); }
function setCompany(name) { fill("company", name); }
function textModify(name) { fill("app", name); }
function setQQ(mail) { fill("mail", mail); }
function setVipContent(text) { fill("vip", text); }
function setqq(qq) { fill("qq", qq); }
