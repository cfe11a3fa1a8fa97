// Part of the backend stand-in (see BackendServer): the paths of the listener tab, user search, smart search and random match.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Listeners are the users of type "1" that have a row in "listener_profiles" (topics, price,
 * tags, rating, voice intro); promoted cards are "listener_ads". Searches, random-match requests
 * and responses are kept in "person_searches", "random_requests" and "search_responses".
 */
class ListenerRoutes {
    private static final int PAGE_SIZE = 20;

    private final BackendServer server;
    private final Store store;

    ListenerRoutes(BackendServer server) {
        this.server = server;
        this.store = server.store();
        server.route("/app/newUser/userListV13", this::listenerList);
        server.route("/html/hotSearch/wordList.html", params -> hotWords("user"));
        server.route("/html/hotSearch/homeList.html", params -> hotWords("person"));
        server.route("/app/search/user", this::searchUser);
        server.route("/app/randomChat/lookforListener", this::lookForListener);
        server.route("/app/search/searchSyn", this::searchSyn);
        server.route("/app/search/respondSearch", this::respondSearch);
        server.route("/app/search/voice", this::voice);
    }

    /** One page of a topic's listeners (promoted cards first), in the sort the app asks for. */
    private Object listenerList(Map<String, String> params) throws Exception {
        String topic = params.getOrDefault("topicType", "1");
        int sort = Store.number(params, "sortType", 1);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject ad : store.where("listener_ads", "topic", topic)) {
            JSONObject row = listener(ad.getString("uid"));
            if (row != null) {
                rows.add(row.put("adId", ad.getString("adId")).put("introduce", ad.getString("introduce")));
            }
        }
        List<JSONObject> listeners = new ArrayList<>();
        for (JSONObject profile : store.all("listener_profiles")) {
            JSONObject row = listener(profile.getString("uid"));
            if (row != null && hasTopic(profile, topic) && (sort != 6 || row.getString("tag").contains("心理"))) {
                listeners.add(row);
            }
        }
        Comparator<JSONObject> byRank = Comparator.comparingDouble(row -> -row.optDouble("rank", 0));
        Comparator<JSONObject> order;
        switch (sort) {
            case 2:
                order = Comparator.comparingDouble(row -> row.optDouble("miniCharge", 0));
                break;
            case 3:
                order = Comparator.comparingDouble(row -> -row.optDouble("miniCharge", 0));
                break;
            case 4:
                order = Comparator.comparingLong(row -> -row.optLong("callTime", 0));
                break;
            case 5:
                order = byRank;
                break;
            default:
                // overall: online first, then the better rated
                order = Comparator.comparing((JSONObject row) -> !"1".equals(row.optString("online"))).thenComparing(byRank);
        }
        listeners.sort(order);
        rows.addAll(listeners);
        return new JSONObject().put("list", Store.page(rows, Store.number(params, "page", 1), PAGE_SIZE));
    }

    private static boolean hasTopic(JSONObject profile, String topic) {
        return Arrays.asList(profile.optString("topics").split("_")).contains(topic);
    }

    /** The listener's card as the list reads it, or null when the uid is no listener. */
    private JSONObject listener(String uid) throws JSONException {
        JSONObject user = server.user(uid);
        JSONObject profile = store.first("listener_profiles", "uid", uid);
        if (user == null || profile == null || !"1".equals(user.optString("type"))) {
            return null;
        }
        JSONObject row = new JSONObject()
                .put("uid", uid).put("username", user.optString("username")).put("type", "1")
                .put("isV", user.optString("isV", "0")).put("sex", user.optString("sex"))
                .put("age", user.optString("age", "0")).put("online", user.optString("online", "0"))
                .put("offline", user.optString("offline", "0")).put("pic", user.optJSONObject("pic"))
                .put("introduce", user.optString("introduce")).put("adId", "0")
                .put("tag", profile.optString("tag")).put("topics", profile.optString("topics"))
                .put("miniCharge", profile.optString("miniCharge")).put("callTime", profile.optString("callTime"))
                .put("rank", profile.optString("rank"))
                .put("label", profile.optString("label")).put("labelColor", profile.optString("labelColor"))
                .put("labelCount", profile.optInt("labelCount", 0)).put("remark", profile.optString("remark"));
        if (profile.has("voiceIntro")) {
            row.put("userIntroVoice", new JSONObject().put("voiceIntro", profile.getString("voiceIntro"))
                    .put("total", profile.optString("voiceTotal")));
        }
        return row;
    }

    private Object hotWords(String kind) throws JSONException {
        JSONArray words = new JSONArray();
        for (JSONObject row : store.where("hot_words", "kind", kind)) {
            words.put(row.getString("word"));
        }
        return new JSONObject().put("list", words);
    }

    /** Users whose name, tags or intro hold the keyword, or whose uid it is; listeners first. */
    private Object searchUser(Map<String, String> params) throws Exception {
        String q = params.getOrDefault("q", "").trim();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject user : q.isEmpty() ? new ArrayList<JSONObject>() : store.all("users")) {
            String uid = user.optString("uid");
            JSONObject profile = store.first("listener_profiles", "uid", uid);
            String tag = profile == null ? "" : profile.optString("tag");
            if (uid.equals(q) || user.optString("username").contains(q) || tag.contains(q)
                    || user.optString("introduce").contains(q)) {
                found.add(new JSONObject().put("uid", uid).put("username", user.optString("username"))
                        .put("type", user.optString("type")).put("isV", user.optString("isV", "0"))
                        .put("sex", user.optString("sex")).put("age", user.optString("age", "0"))
                        .put("online", user.optString("online", "0")).put("tag", tag)
                        .put("introduce", user.optString("introduce")).put("pic", user.optJSONObject("pic")));
            }
        }
        found.sort(Comparator.comparing((JSONObject row) -> !"1".equals(row.optString("type"))));
        JSONArray list = new JSONArray();
        for (JSONObject row : found) {
            list.put(row);
        }
        return list;
    }

    /**
     * Starts a random match: counts the online listeners that fit the topics, tags, sex and age
     * asked for; the reply carries the request's uniCode in data and the count at the top level.
     */
    private Object lookForListener(Map<String, String> params) throws Exception {
        String uid = Store.require(params, "uid");
        List<String> topics = Arrays.asList(params.getOrDefault("topics", "").split("_"));
        List<String> tags = params.containsKey("tag") ? Arrays.asList(params.get("tag").split("_")) : new ArrayList<>();
        String sex = params.getOrDefault("sex", "0");
        int age = Store.number(params, "age", 100);
        int count = 0;
        for (JSONObject profile : store.all("listener_profiles")) {
            JSONObject row = listener(profile.getString("uid"));
            if (row == null || row.getString("uid").equals(uid) || !"1".equals(row.getString("online"))) {
                continue;
            }
            boolean topicFits = false;
            for (String topic : topics) {
                topicFits |= hasTopic(profile, topic);
            }
            boolean tagsFit = true;
            for (String tag : tags) {
                tagsFit &= row.getString("tag").contains(tag);
            }
            boolean male = "0".equals(row.getString("sex"));
            boolean sexFits = "0".equals(sex) || ("1".equals(sex) == male);
            int years = row.optInt("age", 0);
            boolean ageFits = age == 100 || (age == 1 && years <= 24) || (age == 2 && years >= 25 && years <= 29)
                    || (age == 3 && years >= 30);
            if (topicFits && tagsFit && sexFits && ageFits) {
                count++;
            }
        }
        if (count == 0) {
            throw new BackendServer.ApiError(1, "暂时没有符合条件的倾听者，换个条件试试吧");
        }
        JSONObject request = store.add("random_requests", new JSONObject().put("uid", uid)
                .put("username", params.getOrDefault("username", "")).put("topics", params.getOrDefault("topics", ""))
                .put("tag", params.getOrDefault("tag", "")).put("sex", sex).put("age", String.valueOf(age))
                .put("remark", params.getOrDefault("remark", "")).put("count", count));
        request.put("uniCode", "R" + request.getString("id"));
        // the invitation the fitting listeners get, which one of them may take (ChatRoutes)
        store.add("invitations", new JSONObject().put("uniCode", request.getString("uniCode")).put("uid", uid)
                .put("status", "0").put("expires", String.valueOf(System.currentTimeMillis() / 1000 + 600)));
        return envelope(new JSONObject().put("uniCode", request.getString("uniCode")), "", count);
    }

    /**
     * A seeker's text or voice question: kept with a uniCode for listeners to answer, and
     * answered at once with the listeners, secretary, lives, stations, articles and posts that
     * share words with it.
     */
    private Object searchSyn(Map<String, String> params) throws Exception {
        String uid = Store.require(params, "uid");
        String q = params.getOrDefault("q", "").trim();
        String audio = params.getOrDefault("audio", "");
        if (q.isEmpty() && audio.isEmpty()) {
            throw new BackendServer.ApiError(1, "搜索内容不能为空！");
        }
        JSONObject search = store.add("person_searches", new JSONObject().put("uid", uid).put("q", q)
                .put("audio", audio).put("time", String.valueOf(System.currentTimeMillis() / 1000)));
        search.put("uniCode", "S" + search.getString("id"));
        if (!audio.isEmpty()) {
            // the recording, for the listeners the question is pushed to
            search.put("audioData", Base64.getEncoder().encodeToString(
                    params.getOrDefault("audio#content", "").getBytes(StandardCharsets.ISO_8859_1)));
            search.put("voiceUrl", "http://www.app.example/app/search/voice?uniCode=" + search.getString("uniCode"));
        }

        JSONArray listeners = new JSONArray();
        for (JSONObject profile : store.all("listener_profiles")) {
            JSONObject row = listener(profile.getString("uid"));
            if (row != null && (q.isEmpty() || shares(q, row.getString("tag") + row.getString("introduce")
                    + topicNames(profile.optString("topics"))))) {
                listeners.put(row);
            }
        }
        JSONObject data = new JSONObject().put("uniCode", search.getString("uniCode"))
                .put("subListener", new JSONObject().put("list", listeners));
        JSONObject secretary = store.all("search_secretary").isEmpty() ? null : store.all("search_secretary").get(0);
        if (secretary != null) {
            JSONObject user = server.user(secretary.getString("uid"));
            data.put("secretary", new JSONObject(secretary.toString()).put("pic", user == null ? null : user.optJSONObject("pic")));
        }
        data.put("live", matching(q, "lives", "title", "description"));
        JSONArray fm = new JSONArray();
        for (JSONObject station : matchingRows(q, "stations", "topic", "detail")) {
            JSONObject listener = server.user(station.optString("uid"));
            JSONObject confider = server.user(station.optString("subUid"));
            fm.put(new JSONObject().put("dbId", station.optString("id")).put("title", station.optString("topic"))
                    .put("uid", station.optString("uid")).put("viewNum", station.optString("playNum", "0"))
                    .put("username", listener == null ? "" : listener.optString("username"))
                    .put("subUsername", confider == null ? "" : confider.optString("username"))
                    .put("isV", listener == null ? "0" : listener.optString("isV", "0")));
        }
        data.put("fm", fm);
        data.put("article", matching(q, "home_articles", "title"));
        JSONArray topics = new JSONArray();
        for (JSONObject topic : matchingRows(q, "topics", "title", "content", "tag")) {
            JSONObject owner = server.user(topic.optString("ownUid"));
            topics.put(new JSONObject().put("id", topic.optString("id")).put("dbId", topic.optString("id"))
                    .put("uid", topic.optString("ownUid")).put("username", topic.optString("ownName"))
                    .put("title", topic.optString("title")).put("content", topic.optString("content"))
                    .put("icon", topic.optString("icon")).put("viewNum", topic.optString("viewNum", "0"))
                    .put("commentNum", topic.optString("commentNum", "0")).put("isV", topic.optString("isV", "0"))
                    .put("isShowAuthIcon", topic.optString("isShowAuthIcon", "0"))
                    .put("sex", owner == null ? "1" : owner.optString("sex")).put("userPic", owner == null ? null : owner.optJSONObject("pic")));
        }
        data.put("topic", topics);
        return data;
    }

    /** The recording of a question asked by voice. */
    private Object voice(Map<String, String> params) throws Exception {
        JSONObject search = store.first("person_searches", "uniCode", Store.require(params, "uniCode"));
        if (search == null || !search.has("audioData")) {
            throw new BackendServer.ApiError(404, "没有这段录音");
        }
        return Base64.getDecoder().decode(search.getString("audioData"));
    }

    /** A listener takes a seeker's question; each listener answers a question once. */
    private Object respondSearch(Map<String, String> params) throws Exception {
        String uniCode = Store.require(params, "uniCode");
        String serveUid = Store.require(params, "serve_uid");
        JSONObject search = store.first("person_searches", "uniCode", uniCode);
        if (search == null) {
            throw new BackendServer.ApiError(1, "该求助已结束");
        }
        for (JSONObject response : store.where("search_responses", "uniCode", uniCode)) {
            if (response.getString("serve_uid").equals(serveUid)) {
                throw new BackendServer.ApiError(2, "您已经响应过该求助了");
            }
        }
        store.add("search_responses", new JSONObject().put("uniCode", uniCode).put("serve_uid", serveUid)
                .put("uid", params.getOrDefault("uid", search.getString("uid")))
                .put("time", String.valueOf(System.currentTimeMillis() / 1000)));
        return new BackendServer.Reply("响应成功，请等待对方联系您", "");
    }

    /** Whether the two texts share a word of two characters (the question is free text). */
    private static boolean shares(String q, String text) {
        for (int i = 0; i + 2 <= q.length(); i++) {
            if (text.contains(q.substring(i, i + 2))) {
                return true;
            }
        }
        return false;
    }

    private static String topicNames(String topics) {
        String[] names = "情感_婚姻_知命_家庭_职场_高考_同性_创业_海外_两性_青葱_其他".split("_");
        List<String> values = Arrays.asList("1_2_8_4_3_10_9_11_12_13_14_100".split("_"));
        StringBuilder out = new StringBuilder();
        for (String topic : topics.split("_")) {
            int i = values.indexOf(topic);
            out.append(i < 0 ? "" : names[i]);
        }
        return out.toString();
    }

    private List<JSONObject> matchingRows(String q, String collection, String... fields) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : store.all(collection)) {
            StringBuilder text = new StringBuilder();
            for (String field : fields) {
                text.append(row.optString(field));
            }
            if (!q.isEmpty() && shares(q, text.toString())) {
                found.add(row);
            }
        }
        return found;
    }

    private JSONArray matching(String q, String collection, String... fields) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject row : matchingRows(q, collection, fields)) {
            out.put(new JSONObject(row.toString()));
        }
        return out;
    }

    /** The whole reply, for an answer with a top-level count the app reads beside its data. */
    private static byte[] envelope(Object data, String msg, Object count) throws JSONException {
        JSONObject reply = new JSONObject().put("code", 0).put("msg", msg).put("data", data).put("count", String.valueOf(count));
        return reply.toString().getBytes(StandardCharsets.UTF_8);
    }
}
