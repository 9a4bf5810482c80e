/*
 * 详情页脚本：页面从注册为 "news" 的 JS 接口取内容，并提供 Java 和接口生成的 HTML 调用的函数。
 * 正文里第 n 个 <img> 对应 getContentList().get(n)，图片由 Java 下载后经 setAddImgShowAndImgContent 显示。
 * 这些函数不返回值：javascript: 链接的返回值会替换页面。
 */
var imgs = [], tips = [], loaded = [], nearBottom = false;

function $(id) { return document.getElementById(id); }

function put(id, html) {
    var e = $(id);
    if (e) e.innerHTML = html || '';
}

function init() {
    put('title_pre', news.getTitlePre());
    put('title', news.getTitle());
    put('time', news.getTime());
    put('content', String(news.getBody()).replace(/<img\b([^>]*?)\ssrc=/gi, '<img$1 src="Content/Images/loadpic.png" data-src='));
    put('source', news.getSource());
    if (news.getNewsVote) put('newsvote', news.getNewsVote());
    put('votes', news.getVotes());
    put('relation', news.getRelation());
    put('hot_list', news.getHotReply());
    if (news.hasCmt && news.hasCmt() == 1) $('hot_title').style.display = 'none';
    if (news.getNewReply) updateReply();
    if (news.getMoreRelation) put('more_relation', news.getMoreRelation());
    setTextSize();
    initImages();
    checkMoreButton();
    getArticleHeight();
    news.checkandopcomment();
}

/* 正文图片先显示占位图，点击时已加载的打开图集，未加载的重新下载 */
function initImages() {
    var list = $('content').getElementsByTagName('img');
    for (var i = 0; i < list.length; i++) {
        var img = list[i], tip = document.createElement('span');
        tip.className = 'img-tip';
        img.parentNode.insertBefore(tip, img.nextSibling);
        img.onclick = (function (n) {
            return function () {
                if (loaded[n]) news.toTopic(n); else news.reloadImg(n);
            };
        })(i);
        imgs.push(img);
        tips.push(tip);
    }
    if (imgs.length > 0) news.requestImgLoading(0, imgs.length - 1);
}

function setAddImgShowAndImgContent(i, url) {
    if (!imgs[i]) return;
    imgs[i].onload = getArticleHeight;
    imgs[i].src = url;
    tips[i].innerHTML = '';
    loaded[i] = true;
}

function updateProgress(i, percent) {
    if (tips[i] && !loaded[i]) tips[i].innerHTML = percent + '%';
}

/* 正文字号：1 小，2 中，3 大（设置里改字号后 Java 也调用它） */
function setTextSize() {
    document.body.style.fontSize = (12 + 2 * news.getTextSize()) + 'px';
}

function hotisShow(show) {
    $('hot_comment').style.display = show ? '' : 'none';
}

function updateReply() {
    var html = news.getNewReply();
    put('new_list', html);
    $('new_title').style.display = html ? '' : 'none';
}

function updateRelation() {
    put('more_relation', news.getMoreRelation());
    getArticleHeight();
}

function checkMoreButton() {
    $('more').style.display = news.hasNext() == 2 ? 'none' : '';
}

function more() {
    if (news.getData_Reply) news.getData_Reply(); else news.getData_Relation();
}

function maodian(anchor) {
    var e = $(anchor);
    if (e) window.scrollTo(0, e.offsetTop);
}

function jumptoRelation(top) {
    window.scrollTo(0, top);
}

function loadCssFile(path) {
    $('css').href = path;
}

/* 文章区域的高度（CSS 像素），推送页另报“大家都在看”的位置和高度 */
function getArticleHeight() {
    var article = $('article');
    news.getArticleHeight(article.offsetTop + article.offsetHeight);
    if (news.getJumpPos) {
        news.getJumpPos($('relation').offsetTop);
        news.getRelationHeight($('more_relation').offsetHeight);
    }
}

/* true 显示相关阅读的图片，false 隐藏（非 WiFi 的无图模式） */
function relationHideImg(show) {
    document.body.className = show ? '' : 'noimg';
}

function toSearch(keyword) { news.toSearchResult(keyword, 1); }
function dingthread(el, num) {
    if (el.className.indexOf('up-selected') >= 0) return;
    el.className += ' up-selected';
    el.innerHTML = '上头条 ' + ((parseInt(num, 10) || 0) + 1);
    el.nextSibling.removeAttribute('onclick');
    news.dingthreadOp(1);
}
function burythread(el) {
    if (el.className.indexOf('down-selected') >= 0) return;
    el.className += ' down-selected';
    el.previousSibling.removeAttribute('onclick');
    news.dingthreadOp(2);
}
function dingComment(el, id) {
    el.innerHTML = (parseInt(el.innerHTML, 10) || 0) + 1;
    el.className += ' ding-btn-selected';
    el.removeAttribute('onclick');
    news.dingOp(id);
}
function toComment(id, text) { news.initPopupWindow_Comment(id, text); }
function toCommentDetail(id, content, name) { news.jumptoNoticeActivity(id, content, name); }
function publishVote(el, id, status) {
    news.newsVotePublish(id, status);
    put('newsvote', news.getNewsVote());
}
function getmoreCmt(id) { news.jumptoCmtctivity(id); }
function toRelative(i) { news.toRelative(i); }
function toRelativeById(id) { news.toRelativeById(id); }
function toGalladorAD() { news.openGalladorAD(); }
function tobdAD() { news.openBDAD(); }
function toqqAD() { news.openQQAD(); }
function tojdAD(pos) { news.openJDAD(pos); }
function toGalladorSmallAD(pos) { news.openGalladorSmallAD(pos); }
function share(type) { news.getShare(type); }
function collect() { news.NewsCollect(); }

/* 载入后和滚到底部时让 Java 判断是否加载下一页评论（推送页为“大家都在看”） */
window.onscroll = function () {
    var near = window.innerHeight + window.pageYOffset >= document.body.scrollHeight - 10;
    if (near && !nearBottom) news.checkandopcomment();
    nearBottom = near;
};

init();
