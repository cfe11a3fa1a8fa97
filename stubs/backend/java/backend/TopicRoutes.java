// Part of the backend stand-in (see BackendServer): the paths of the topic feed, post detail and articles.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Posts live in "topics" (type 1 mood, 2 article whose content is its text, a paragraph a line,
 * 3 show-order card; tagType is the category
 * 1 情感, 2 婚姻, 3 职场, 4 家庭, 100 其他), their comments in "topicComments" (replyId names the
 * comment answered), likes in "topicPraises" and "commentPraises", shares in "shares".
 */
class TopicRoutes {
    private static final String[] TAG_TYPES = {"0", "1", "2", "3", "4", "5", "100"};
    private static final int HOT_COMMENT_PRAISES = 3;
    private static final int[] PLAIN = {0x8fb3c9, 0xc9a78f, 0x9fc98f, 0xb39fc9};

    private final BackendServer server;
    private final Store store;

    TopicRoutes(BackendServer server) {
        this.server = server;
        this.store = server.store();
        server.route("/app/topic/homeTopicListV17", p -> feed(p, p.get("sort")));
        server.route("/app/topic/homeTopicList", p -> feed(p, p.get("sort")));
        for (String tagType : TAG_TYPES) {
            for (int page = 1; page <= 3; page++) {
                // The hot list's first pages, which the app reads as static files.
                final String type = tagType;
                final String number = String.valueOf(page);
                server.route("/html/topicV17/topic_" + tagType + "_2_" + page + ".html", p -> {
                    p.put("tagType", type);
                    p.put("page", number);
                    return feed(p, "2");
                });
            }
        }
        server.route("/app/topic/add", this::add);
        server.route("/app/topic/viewTopicById", this::viewTopic);
        server.route("/app/topic/commentListV17", this::commentListV17);
        server.route("/app/topic/commentList", this::commentList);
        server.route("/app/topic/addComment", this::addComment);
        server.route("/app/topic/praiseComment", this::praiseComment);
        server.route("/app/topic/delComment", this::delComment);
        server.route("/app/topic/praise", this::praise);
        server.route("/app/topic/viewArticleById", this::viewArticle);
        server.route("/app/topic/longList", this::longList);
        server.route("/app/userZone/countShare", this::countShare);
        server.route("/index/article", this::articlePage);
        // the default pictures the publish screens draw (rid 1 to 2048), in a few plain colours
        for (int rid = 1; rid <= 2048; rid++) {
            final int colour = PLAIN[rid % PLAIN.length];
            server.route("/defaultTopic/" + rid + "/p.jpg", p -> picture(colour));
        }
    }

    /** The feed: posts of the category (0 is all), newest first (sort 1) or hottest first (sort 2). */
    private Object feed(Map<String, String> p, String sort) throws JSONException {
        String tagType = p.get("tagType");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject topic : store.all("topics")) {
            if (tagType == null || tagType.isEmpty() || "0".equals(tagType) || tagType.equals(topic.optString("tagType"))) {
                rows.add(topic);
            }
        }
        Comparator<JSONObject> newest = Comparator.comparingLong(t -> -t.optLong("time"));
        if ("2".equals(sort)) {
            rows.sort(Comparator.<JSONObject>comparingInt(t -> -(t.optInt("praiseNum") + 2 * t.optInt("commentNum")))
                    .thenComparing(newest));
        } else {
            rows.sort(newest);
        }
        JSONArray list = Store.page(rows, Store.number(p, "page", 1), Store.number(p, "pageSize", 20));
        String viewer = p.get("deviceUid");
        for (int i = 0; i < list.length(); i++) {
            JSONObject card = list.getJSONObject(i);
            card.put("hasPraise", praised(card.getString("id"), viewer) ? 1 : 0);
            JSONArray comments = new JSONArray();
            List<JSONObject> latest = comments(card.getString("id"));
            for (int c = 0; c < latest.size() && c < 2; c++) {
                comments.put(comment(latest.get(c), false));
            }
            card.put("commentList", comments);
        }
        return new JSONObject().put("count", rows.size()).put("list", list);
    }

    /** Posts a mood: text of at most 105 characters, a category, tags and a picture. */
    private Object add(Map<String, String> p) throws Exception {
        String uid = Store.require(p, "uid");
        String content = p.get("content");
        if (content == null || content.trim().isEmpty()) {
            throw new BackendServer.ApiError(1, "心情不能为空");
        }
        if (content.length() > 105) {
            throw new BackendServer.ApiError(1, "最多只能输入105个字");
        }
        JSONObject user = server.user(uid);
        String username = p.get("username");
        if (username == null || username.isEmpty()) {
            username = user == null ? "" : user.optString("username");
        }
        String icon = p.get("topicIcon") != null
                ? "http://cache-img1.app-server.example/topic/" + p.get("topicIcon")
                : "http://cache-img1.app-server.example/defaultTopic/" + p.getOrDefault("rid", "1000") + "/p.jpg";
        JSONObject topic = new JSONObject()
                .put("id", store.nextId("topics"))
                .put("type", 1)
                .put("tagType", p.getOrDefault("subType", "1"))
                .put("content", content)
                .put("title", "")
                .put("icon", icon)
                .put("tag", p.getOrDefault("tag", ""))
                .put("ownUid", uid)
                .put("ownName", username)
                .put("userType", user == null ? "0" : user.optString("type", "0"))
                .put("isV", user == null ? "0" : user.optString("isV", "0"))
                .put("isShowAuthIcon", 0)
                .put("viewNum", "1")
                .put("praiseNum", 0)
                .put("commentNum", 0)
                .put("time", now());
        store.add("topics", topic);
        return new JSONObject().put("id", topic.getString("id"));
    }

    /** One post, as a push opens it. */
    private Object viewTopic(Map<String, String> p) throws Exception {
        JSONObject topic = topic(Store.require(p, "topic_id"));
        return new JSONObject()
                .put("id", topic.getString("id"))
                .put("content", topic.optString("content"))
                .put("icon", topic.optString("icon"))
                .put("ownUid", topic.optString("ownUid"))
                .put("owerUsername", topic.optString("ownName"))
                .put("ownUserType", topic.optString("userType"))
                .put("commentNum", String.valueOf(topic.optInt("commentNum")))
                .put("praiseNum", String.valueOf(topic.optInt("praiseNum")));
    }

    /** A post's comments, newest first, each with the comment it answers; page 1 adds the most liked. */
    private Object commentListV17(Map<String, String> p) throws Exception {
        JSONObject topic = topic(Store.require(p, "topic_id"));
        int page = Store.number(p, "page", 1);
        List<JSONObject> rows = comments(topic.getString("id"));
        JSONArray list = new JSONArray();
        int size = Store.number(p, "pageSize", 20);
        for (int i = (page - 1) * size; i < rows.size() && i < page * size; i++) {
            JSONObject row = rows.get(i);
            JSONObject item = new JSONObject().put("replyId", row.optString("replyId"))
                    .put("comment", comment(row, true));
            JSONObject answered = store.first("topicComments", "id", row.optString("replyId"));
            if (answered != null) {
                item.put("reply", new JSONObject().put("id", answered.getString("id"))
                        .put("uid", answered.optString("uid"))
                        .put("username", name(answered.optString("uid")))
                        .put("content", answered.optString("content"))
                        .put("createTime", date(answered.optLong("time"))));
            }
            list.put(item);
        }
        JSONObject data = new JSONObject().put("count", rows.size()).put("list", list);
        if (page == 1) {
            List<JSONObject> hot = new ArrayList<>();
            for (JSONObject row : rows) {
                if (row.optInt("praiseNum") >= HOT_COMMENT_PRAISES) {
                    hot.add(row);
                }
            }
            hot.sort(Comparator.comparingInt(c -> -c.optInt("praiseNum")));
            if (!hot.isEmpty()) {
                JSONArray hotList = new JSONArray();
                for (int i = 0; i < hot.size() && i < 3; i++) {
                    hotList.put(comment(hot.get(i), true));
                }
                data.put("comCom", new JSONObject().put("list", hotList));
            }
        }
        return data;
    }

    /** The comments under an article (or any commented item), newest first. */
    private Object commentList(Map<String, String> p) throws Exception {
        List<JSONObject> rows = comments(Store.require(p, "topic_id"));
        JSONArray list = new JSONArray();
        int page = Store.number(p, "page", 1);
        int size = Store.number(p, "pageSize", 20);
        for (int i = (page - 1) * size; i < rows.size() && i < page * size; i++) {
            list.put(comment(rows.get(i), false));
        }
        return new JSONObject().put("count", rows.size()).put("list", list);
    }

    private Object addComment(Map<String, String> p) throws Exception {
        String uid = Store.require(p, "uid");
        String topicId = Store.require(p, "topic_id");
        String content = p.get("content");
        if (content == null || content.trim().isEmpty()) {
            throw new BackendServer.ApiError(1, "请输入评论");
        }
        JSONObject topic = store.first("topics", "id", topicId);
        if (topic == null && (p.get("type") == null || p.get("type").isEmpty())) {
            throw new BackendServer.ApiError(1, "话题不存在");
        }
        String replyId = p.getOrDefault("reply_id", "");
        String toUid = p.get("toUid");
        if (!replyId.isEmpty() && (toUid == null || toUid.isEmpty())) {
            JSONObject answered = store.first("topicComments", "id", replyId);
            toUid = answered == null ? "" : answered.optString("uid");
        }
        JSONObject row = new JSONObject()
                .put("id", store.nextId("topicComments"))
                .put("topic_id", topicId)
                .put("type", p.getOrDefault("type", ""))
                .put("uid", uid)
                .put("content", content)
                .put("replyId", replyId)
                .put("toUid", toUid == null ? "" : toUid)
                .put("praiseNum", 0)
                .put("time", now());
        store.add("topicComments", row);
        if (topic != null) {
            topic.put("commentNum", topic.optInt("commentNum") + 1);
        }
        return new JSONObject().put("id", row.getString("id"));
    }

    private Object praiseComment(Map<String, String> p) throws Exception {
        String id = Store.require(p, "commentID");
        JSONObject comment = store.first("topicComments", "id", id);
        if (comment == null) {
            throw new BackendServer.ApiError(1, "评论不存在");
        }
        String uid = p.getOrDefault("deviceUid", "");
        for (JSONObject like : store.where("commentPraises", "commentID", id)) {
            if (like.optString("uid").equals(uid)) {
                throw new BackendServer.ApiError(1, "您已经赞过了");
            }
        }
        store.add("commentPraises", new JSONObject().put("commentID", id).put("uid", uid));
        comment.put("praiseNum", comment.optInt("praiseNum") + 1);
        return "";
    }

    private Object delComment(Map<String, String> p) throws Exception {
        String id = Store.require(p, "id");
        JSONObject comment = store.first("topicComments", "id", id);
        if (comment == null) {
            throw new BackendServer.ApiError(1, "评论不存在");
        }
        if (!comment.optString("uid").equals(p.get("uid"))) {
            throw new BackendServer.ApiError(1, "只能删除自己的评论");
        }
        store.remove("topicComments", "id", id);
        JSONObject topic = store.first("topics", "id", comment.optString("topic_id"));
        if (topic != null) {
            topic.put("commentNum", Math.max(0, topic.optInt("commentNum") - 1));
        }
        return "";
    }

    /** Likes a post or an article, once per user. */
    private Object praise(Map<String, String> p) throws Exception {
        String uid = Store.require(p, "uid");
        JSONObject topic = topic(Store.require(p, "topic_id"));
        if (praised(topic.getString("id"), uid)) {
            throw new BackendServer.ApiError(1, "您已经赞过了");
        }
        store.add("topicPraises", new JSONObject().put("topic_id", topic.getString("id")).put("uid", uid).put("time", now()));
        topic.put("praiseNum", topic.optInt("praiseNum") + 1);
        return "";
    }

    private Object viewArticle(Map<String, String> p) throws Exception {
        JSONObject topic = store.first("topics", "id", Store.require(p, "topic_id"));
        if (topic == null || topic.optInt("type") != 2) {
            throw new BackendServer.ApiError(1, "文章不存在");
        }
        topic.put("viewNum", String.valueOf(topic.optInt("viewNum") + 1));
        return new JSONObject()
                .put("id", topic.getString("id"))
                .put("title", topic.optString("title"))
                .put("praiseNum", String.valueOf(topic.optInt("praiseNum")))
                .put("commentNum", String.valueOf(topic.optInt("commentNum")))
                .put("viewNum", topic.optString("viewNum"))
                .put("icon_share", topic.optString("icon"));
    }

    /** An article's page, the plainest HTML: its title, its author (links the page's handler opens a chat by) and text. */
    private Object articlePage(Map<String, String> p) throws Exception {
        JSONObject topic = store.first("topics", "id", Store.require(p, "id"));
        if (topic == null || topic.optInt("type") != 2) {
            throw new BackendServer.ApiError(1, "文章不存在");
        }
        String uid = html(topic.optString("ownUid"));
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(html(topic.optString("title"))).append("</title></head><body><h1>").append(html(topic.optString("title")))
                .append("</h1><p><a href=\"javascript:shareHelper.toChat('").append(uid).append("')\">")
                .append(html(topic.optString("ownName"))).append("</a></p>");
        for (String paragraph : topic.optString("content").split("\n")) {
            page.append("<p>").append(html(paragraph)).append("</p>");
        }
        page.append("<p><a href=\"javascript:shareHelper.gotoChatTalk('").append(uid).append("')\">找TA倾诉</a></p></body></html>");
        return page.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** A small picture of one plain colour. */
    private static byte[] picture(int colour) throws java.io.IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[64];
        java.util.Arrays.fill(pixels, colour);
        image.setRGB(0, 0, 8, 8, pixels, 0, 8);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** The articles, newest first. */
    private Object longList(Map<String, String> p) throws JSONException {
        List<JSONObject> rows = store.where("topics", "type", "2");
        rows.sort(Comparator.comparingLong(t -> -t.optLong("time")));
        JSONArray list = new JSONArray();
        for (JSONObject row : rows) {
            list.put(new JSONObject().put("id", row.getString("id"))
                    .put("title", row.optString("title"))
                    .put("username", row.optString("ownName"))
                    .put("time", date(row.optLong("time")))
                    .put("icon", row.optString("icon")));
        }
        List<JSONObject> cards = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            cards.add(list.getJSONObject(i));
        }
        return new JSONObject().put("count", rows.size())
                .put("list", Store.page(cards, Store.number(p, "page", 1), Store.number(p, "pageSize", 20)));
    }

    /** Counts a share (type 6 episode, 7 article, 8 post). */
    private Object countShare(Map<String, String> p) throws Exception {
        store.add("shares", new JSONObject().put("uid", Store.require(p, "uid"))
                .put("toId", Store.require(p, "toId")).put("type", Store.require(p, "type")));
        return "";
    }

    private JSONObject topic(String id) throws BackendServer.ApiError {
        JSONObject topic = store.first("topics", "id", id);
        if (topic == null) {
            throw new BackendServer.ApiError(1, "话题不存在");
        }
        return topic;
    }

    private boolean praised(String topicId, String uid) {
        for (JSONObject like : store.where("topicPraises", "topic_id", topicId)) {
            if (like.optString("uid").equals(uid)) {
                return true;
            }
        }
        return false;
    }

    /** The item's comments, newest first. */
    private List<JSONObject> comments(String topicId) {
        List<JSONObject> rows = store.where("topicComments", "topic_id", topicId);
        rows.sort(Comparator.comparingLong((JSONObject c) -> -c.optLong("time")).thenComparingLong(c -> -c.optLong("id")));
        return rows;
    }

    /**
     * A comment as the app's CommentEntity reads it; shown is true where the detail screen shows
     * the time as it comes, otherwise time is unix seconds and addTime the shown date.
     */
    private JSONObject comment(JSONObject row, boolean shown) throws JSONException {
        String uid = row.optString("uid");
        JSONObject user = server.user(uid);
        JSONObject pic = user != null && user.has("pic") ? user.getJSONObject("pic")
                : new JSONObject().put("small", "").put("big", "");
        return new JSONObject()
                .put("id", row.getString("id"))
                .put("topic_id", row.optString("topic_id"))
                .put("uid", uid)
                .put("username", name(uid))
                .put("content", row.optString("content"))
                .put("time", shown ? date(row.optLong("time")) : String.valueOf(row.optLong("time")))
                .put("addTime", date(row.optLong("time")))
                .put("praiseNum", String.valueOf(row.optInt("praiseNum")))
                .put("userInfo", new JSONObject().put("uid", uid).put("name", name(uid))
                        .put("sex", user == null ? "1" : user.optString("sex", "1")).put("pic", pic));
    }

    private String name(String uid) {
        JSONObject user = server.user(uid);
        return user == null ? "用户" + uid : user.optString("username");
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
    }
}
