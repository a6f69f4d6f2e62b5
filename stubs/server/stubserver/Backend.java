/*
 * Stand-in for the app's backend (not the real service): the in-memory state and the answers to
 * the 36 message types of the app's JSON protocol, seeded from seed.json. StubServer carries the
 * HTTP side. Request {"type":T,"params":{..}} -> reply {"type":T,"success":b,"reason":"..","content":{..}}.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Backend {

    /** A refused request: the reply carries success=false and this reason. */
    static final class Refuse extends Exception {
        private static final long serialVersionUID = 1L;

        Refuse(String reason) {
            super(reason);
        }
    }

    private static final String[] ROW = {"id", "orderNum", "customerName", "customerPhone", "customerPortrait",
            "typeId", "statusId", "timePlace", "timeGet", "timeStart", "timeEnd", "timeTarget", "period", "address",
            "note", "estimateLevel", "estimate", "distance"};
    private static final String[] CLIENT_ORDER_ROW = {"id", "typeId", "statusId", "timePlace", "timeGet",
            "timeStart", "timeEnd", "timeTarget", "period", "address", "note", "estimateLevel", "estimate"};
    private static final long HOUR = 3600000L;

    private final JSONObject seed;
    private final String base;
    private final long now = System.currentTimeMillis();
    private final Random random = new Random();
    private final Map<String, JSONObject> venders = new LinkedHashMap<String, JSONObject>();
    private final List<JSONObject> customers = new ArrayList<JSONObject>();
    private final List<JSONObject> orders = new ArrayList<JSONObject>();
    private final List<JSONObject> insurance = new ArrayList<JSONObject>();
    private final List<JSONObject> training = new ArrayList<JSONObject>();
    private final List<JSONObject> knowledge = new ArrayList<JSONObject>();
    private final List<JSONObject> ranking = new ArrayList<JSONObject>();
    private final List<JSONObject> suggestions = new ArrayList<JSONObject>();
    private final List<JSONObject> positions = new ArrayList<JSONObject>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, Long> codeExpiry = new HashMap<String, Long>();
    private final Map<String, String> lastCodes = new HashMap<String, String>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private int nextOrder = 9001;
    private int fileNo;

    Backend(JSONObject seed, String base) throws JSONException {
        this.seed = seed;
        this.base = base;
        JSONArray vs = seed.getJSONArray("venders");
        for (int i = 0; i < vs.length(); i++) {
            JSONObject s = new JSONObject(vs.getJSONObject(i).toString()); // a copy: the seed stays as loaded
            JSONObject v = newVender(s.getString("phone"), "");
            for (Iterator<String> it = s.keys(); it.hasNext(); ) {
                String k = it.next();
                v.put(k, k.endsWith("Estimate") ? fill(14, s.getInt(k)) : s.get(k));
            }
            venders.put(v.getString("phone"), v);
        }
        JSONObject c = seed.getJSONObject("customers");
        String surnames = c.getString("surnames");
        JSONArray given = c.getJSONArray("given"), streets = c.getJSONArray("streets");
        for (int i = 0; i < c.getInt("count"); i++) {
            customers.add(new JSONObject().put("id", "" + (i + 1))
                    .put("name", surnames.charAt(i % surnames.length()) + given.getString(i % given.length()))
                    .put("phone", c.getString("phonePrefix") + String.format("%05d", i + 1))
                    .put("phone2", c.getString("phone2Prefix") + String.format("%07d", i + 1))
                    .put("address", streets.getString(i % streets.length()) + (3 * i + 1) + "号")
                    .put("distance", c.getInt("distanceBase") + (i * c.getInt("distanceStep")) % c.getInt("distanceMod"))
                    .put("portrait", base + "/img/c" + (i + 1) + ".png"));
        }
        seedOrders(seed.getJSONObject("orders"));
        items(insurance, seed.getJSONObject("insurance"), "ins");
        items(training, seed.getJSONObject("training"), "tr");
        JSONObject k = seed.getJSONObject("knowledge");
        JSONArray titles = k.getJSONArray("titles");
        for (int i = 0; i < titles.length(); i++) {
            long at = now - (i + 1) * k.getInt("dayStep") * 24 * HOUR - i * 60000L;
            knowledge.add(new JSONObject().put("id", "" + (i + 1)).put("title", titles.getString(i))
                    .put("content", titles.getString(i) + "：" + k.getString("content"))
                    .put("authorPhone", k.getString("authorPhone")).put("authorPortrait", base + "/img/a" + (i + 1) + ".png")
                    .put("time", time(at)).put("_at", at));
        }
        JSONObject r = seed.getJSONObject("ranking");
        String rs = r.getString("surnames");
        for (int i = 0; i < r.getInt("count"); i++) {
            JSONObject v = newVender(r.getString("phonePrefix") + String.format("%02d", i + 1), "");
            v.put("name", rs.charAt(i % rs.length()) + "阿姨").put("level", 14 - i % 15).put("points", 1500 - 100 * i)
                    .put("birthday", (1960 + i) + "-03-1" + (i % 10)).put("nativePlace", cycle(r, "places", i))
                    .put("educationalBackground", cycle(r, "education", i)).put("workExperience", 3 + i % 10)
                    .put("skills", new JSONArray().put("" + (i % 14 + 1)).put("" + ((i + 5) % 14 + 1)))
                    .put("advantage", cycle(r, "advantages", i)).put("fee", 1500 + 100 * i)
                    .put("totalEstimate", fill(14, 60 - i)).put("avgEstimate", fill(14, 5 - i / 5));
            ranking.add(v);
        }
    }

    private void seedOrders(JSONObject o) throws JSONException {
        JSONArray groups = o.getJSONArray("groups"), notes = o.getJSONArray("notes"), est = o.getJSONArray("estimates");
        long period = o.getLong("period");
        int k = 0;
        for (int g = 0; g < groups.length(); g++) {
            JSONArray gr = groups.getJSONArray(g);
            String status = gr.getString(0), kind = gr.getString(3);
            int st = Integer.parseInt(status);
            for (int n = 1; n <= gr.getInt(1); n++, k++) {
                long at = now - (k + 1) * o.getInt("hourStep") * HOUR;
                JSONObject ord = newOrder("" + (gr.getInt(2) + n), customers.get(k % customers.size()), "" + (k % 14 + 1), status, at);
                ord.put("timeGet", st >= 2 ? time(at + 600000) : "").put("timeStart", st >= 3 ? time(at + HOUR) : "")
                        .put("timeEnd", st == 5 ? time(at + HOUR + period) : "")
                        .put("timeTarget", time(st <= 2 ? now + (n + 1) * 2 * HOUR : at + HOUR))
                        .put("period", period).put("note", notes.getString(k % notes.length()))
                        .put("estimateLevel", st == 5 ? 3 + k % 3 : 0).put("estimate", st == 5 ? est.getString(k % est.length()) : "")
                        .put("_vender", kind.equals("own") ? o.getString("vender") : "")
                        .put("_appointed", kind.equals("appointed") ? o.getString("vender") : "");
                if (st >= 3) {
                    ord.put("pressureLow", 75 + k % 10).put("pressureHigh", 120 + k % 15).put("sugarPlasma", 5.6).put("sugarEmpty", 72)
                            .put("workPicStart", base + "/img/ws" + ord.getString("id") + ".png");
                }
                if (st == 5) {
                    ord.put("workPicFinish", base + "/img/wf" + ord.getString("id") + ".png");
                }
                orders.add(ord);
            }
        }
    }

    private JSONObject newOrder(String id, JSONObject c, String typeId, String status, long at) throws JSONException {
        return new JSONObject().put("id", id).put("pgdId", id)
                .put("orderNum", "DS" + new SimpleDateFormat("yyyyMMdd", Locale.CHINESE).format(new Date(at)) + id)
                .put("customerName", c.getString("name")).put("customerPhone", c.getString("phone"))
                .put("customerPhone2", c.getString("phone2")).put("customerPortrait", c.getString("portrait"))
                .put("address", c.getString("address")).put("distance", c.getInt("distance"))
                .put("typeId", typeId).put("statusId", status).put("timePlace", time(at)).put("timeGet", "")
                .put("timeStart", "").put("timeEnd", "").put("timeTarget", time(at)).put("period", 0).put("note", "")
                .put("estimateLevel", 0).put("estimate", "").put("pressureLow", 0).put("pressureHigh", 0)
                .put("sugarPlasma", 0).put("sugarEmpty", 0).put("workPicStart", "").put("workPicMid", "")
                .put("workPicFinish", "").put("estimateRecord", "").put("_at", at).put("_vender", "").put("_appointed", "");
    }

    private void items(List<JSONObject> list, JSONObject s, String img) throws JSONException {
        JSONArray names = s.getJSONArray("names");
        for (int i = 0; i < names.length(); i++) {
            list.add(new JSONObject().put("id", "" + (i + 1)).put("name", names.getString(i))
                    .put("map", base + "/img/" + img + (i + 1) + ".png").put("des", s.getString("des"))
                    .put("points", s.getInt("pointsStep") * (i + 1)));
        }
    }

    private JSONObject newVender(String phone, String pwd) throws JSONException {
        return new JSONObject().put("phone", phone).put("pwd", pwd).put("name", "").put("level", 0).put("points", 0)
                .put("birthday", "1980-01-01").put("nativePlace", "").put("educationalBackground", "")
                .put("workExperience", 0).put("skills", new JSONArray()).put("advantage", "").put("fee", 0)
                .put("availableTime", new JSONArray().put(8).put(18)).put("portrait", base + "/img/v" + phone + ".png")
                .put("totalEstimate", fill(14, 0)).put("avgEstimate", fill(14, 0))
                .put("_insurance", new JSONArray()).put("_training", new JSONArray()).put("_sign", "");
    }

    /** Answers one request body with the reply body. */
    synchronized String reply(String body) {
        String type = "";
        JSONObject r = new JSONObject();
        try {
            try {
                JSONObject req = new JSONObject(body);
                type = req.optString("type");
                JSONObject p = req.optJSONObject("params");
                JSONObject content = handle(type, p == null ? new JSONObject() : p);
                r.put("type", type).put("success", true).put("reason", "").put("content", content);
            } catch (Refuse e) {
                r.put("type", type).put("success", false).put("reason", e.getMessage());
            } catch (JSONException e) {
                r.put("type", type).put("success", false).put("reason", "请求报文格式错误");
            } catch (RuntimeException e) {
                e.printStackTrace();
                r.put("type", type).put("success", false).put("reason", "服务器内部错误: " + e);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return r.toString();
    }

    private JSONObject handle(String type, JSONObject p) throws Refuse, JSONException {
        String phone = p.optString("phone");
        switch (type) {
            case "user_get_server_city": {
                JSONArray list = new JSONArray(), cs = seed.getJSONArray("cities");
                for (int i = 0; i < cs.length(); i++) {
                    JSONObject c = cs.getJSONObject(i);
                    list.put(new JSONObject().put("id", c.getString("id")).put("name", c.getString("name"))
                            .put("url", base + "/city/" + c.getString("id")));
                }
                return new JSONObject().put("list", list);
            }
            case "servant_login": {
                JSONObject v = venders.get(phone);
                if (v == null) throw new Refuse("该手机号尚未注册");
                if (!v.getString("pwd").equals(p.optString("password"))) throw new Refuse("密码错误");
                return pub(v).put("distance", 0).put("bespeakCount", appointed(phone).size());
            }
            case "servant_register_verifying_code": {
                if (phone.isEmpty()) throw new Refuse("请输入手机号");
                int validity = seed.getInt("codeValidity");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                lastCodes.put(phone, code);
                codeExpiry.put(phone, System.currentTimeMillis() + validity * 1000L);
                System.out.println("[stubserver] SMS to " + phone + ": verifying code " + code + " (valid " + validity + " s)");
                return new JSONObject().put("validityPeriod", validity);
            }
            case "servant_register": {
                boolean register = p.optBoolean("isRegister");
                String pwd = p.optString("password"), code = codes.get(phone);
                if (register && venders.containsKey(phone)) throw new Refuse("该手机号已注册");
                if (!register && !venders.containsKey(phone)) throw new Refuse("该手机号尚未注册");
                if (code == null || !code.equals(p.optString("verifyingCode"))) throw new Refuse("验证码错误");
                if (codeExpiry.get(phone) < System.currentTimeMillis()) throw new Refuse("验证码已过期，请重新获取");
                if (pwd.isEmpty()) throw new Refuse("密码不能为空");
                codes.remove(phone);
                if (register) {
                    venders.put(phone, newVender(phone, pwd));
                } else {
                    venders.get(phone).put("pwd", pwd);
                }
                return new JSONObject();
            }
            case "servant_signin": {
                JSONObject v = auth(p, "password");
                String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).format(new Date());
                if (today.equals(v.getString("_sign"))) throw new Refuse("今天已经签到过了");
                v.put("_sign", today).put("points", v.getInt("points") + seed.getInt("signinPoints"));
                return new JSONObject().put("points", v.getInt("points"));
            }
            case "servant_get_bespeak_count":
                return new JSONObject().put("count", appointed(auth(p, "password").getString("phone")).size());
            case "servant_update_info": {
                JSONObject v = venders.get(phone);
                if (v == null) throw new Refuse("该手机号尚未注册");
                for (String key : new String[]{"advantage", "birthday", "educationalBackground", "name", "nativePlace"}) {
                    if (p.has(key)) v.put(key, p.optString(key));
                }
                if (p.has("fee")) v.put("fee", p.optDouble("fee", 0));
                if (p.has("workExperience")) v.put("workExperience", p.optInt("workExperience"));
                if (p.optJSONArray("skills") != null) v.put("skills", p.optJSONArray("skills"));
                if (p.optJSONArray("availableTime") != null) v.put("availableTime", p.optJSONArray("availableTime"));
                if (!p.optString("pwd").isEmpty()) v.put("pwd", p.optString("pwd"));
                if (p.has("portrait")) v.put("portrait", image("portrait-" + phone, decode(p.optString("portrait"))));
                return new JSONObject().put("url", v.getString("portrait"));
            }
            case "servant_upload_health_data": {
                JSONObject o = order(p.optString("pgdId"));
                for (String key : new String[]{"pressureLow", "pressureHigh", "sugarPlasma", "sugarEmpty"}) {
                    if (p.has(key)) o.put(key, p.optDouble(key, 0));
                }
                return new JSONObject();
            }
            case "servant_points_upgrade_required":
                return new JSONObject().put("points", required(auth(p, "pwd")));
            case "servant_points_upgrade": {
                JSONObject v = auth(p, "pwd");
                int need = required(v), points = v.getInt("points");
                if (need <= 0) throw new Refuse("已经达到最高星级");
                if (points < need) throw new Refuse("积分不足，升级需要" + need + "积分");
                v.put("points", points - need).put("level", v.getInt("level") + 1);
                return new JSONObject().put("level", v.getInt("level")).put("points", v.getInt("points"));
            }
            case "servant_get_insurance":
                return shop(auth(p, "pwd"), insurance, "_insurance", p);
            case "servant_buy_insurance":
                return buy(auth(p, "pwd"), insurance, "_insurance", p.optString("insuranceId"), "保险");
            case "servant_get_training":
                return shop(auth(p, "pwd"), training, "_training", p);
            case "servant_buy_training":
                return buy(auth(p, "pwd"), training, "_training", p.optString("trainingId"), "培训");
            case "servant_get_knowledge":
                return list(page(since(knowledge, p), p), new String[]{"id", "title", "authorPortrait", "content", "authorPhone", "time"});
            case "servant_add_knowledge": {
                JSONObject v = auth(p, "pwd"), k = p.optJSONObject("knowledge");
                if (k == null || k.optString("title").isEmpty()) throw new Refuse("标题不能为空");
                long at = parse(k.optString("time"));
                knowledge.add(new JSONObject().put("id", "" + (knowledge.size() + 1)).put("title", k.optString("title"))
                        .put("content", k.optString("content")).put("authorPhone", v.getString("phone"))
                        .put("authorPortrait", v.getString("portrait")).put("time", time(at)).put("_at", at));
                return new JSONObject();
            }
            case "servant_suggestion": {
                JSONObject v = auth(p, "pwd"), s = p.optJSONObject("suggestion");
                if (s == null || s.optString("content").isEmpty()) throw new Refuse("意见内容不能为空");
                suggestions.add(new JSONObject().put("phone", v.getString("phone")).put("content", s.optString("content"))
                        .put("time", s.optString("time")));
                return new JSONObject();
            }
            case "servant_get_ranking_list": {
                JSONArray list = new JSONArray();
                for (JSONObject v : page(ranking, p)) list.put(pub(v).put("pwd", ""));
                return new JSONObject().put("list", list);
            }
            case "user_get_business_type": {
                JSONArray list = new JSONArray(), ts = seed.getJSONArray("businessTypes");
                for (int i = 0; i < ts.length(); i++) {
                    JSONArray t = ts.getJSONArray(i);
                    list.put(new JSONObject().put("id", t.getString(0)).put("name", t.getString(1)).put("parentName", t.getString(2)));
                }
                return new JSONObject().put("list", list);
            }
            case "servant_get_business_status": {
                JSONArray list = new JSONArray(), ss = seed.getJSONArray("statuses");
                for (int i = 0; i < ss.length(); i++) {
                    list.put(new JSONObject().put("id", ss.getJSONArray(i).getString(0)).put("name", ss.getJSONArray(i).getString(1)));
                }
                return new JSONObject().put("list", list);
            }
            case "servant_get_orders_by_states": {
                String v = auth(p, "password").getString("phone"), st = "" + p.optInt("appStates");
                List<JSONObject> l = new ArrayList<JSONObject>();
                for (JSONObject o : orders) {
                    if (v.equals(o.getString("_vender")) && st.equals(o.getString("statusId"))) l.add(o);
                }
                return rows(page(since(l, p), p), ROW, true);
            }
            case "servant_get_government_order":
                auth(p, "password");
                return new JSONObject().put("list", new JSONArray());
            case "servant_get_wait_order": {
                auth(p, "password");
                List<JSONObject> l = new ArrayList<JSONObject>();
                for (JSONObject o : orders) {
                    if (o.getString("_vender").isEmpty() && o.getString("_appointed").isEmpty() && "1".equals(o.getString("statusId"))) l.add(o);
                }
                return rows(page(newest(l), p), ROW, true);
            }
            case "servant_get_appointed_order":
                return rows(page(since(appointed(auth(p, "password").getString("phone")), p), p), ROW, true);
            case "servant_get_client_order": {
                String v = auth(p, "password").getString("phone"), cp = p.optString("customerPhone");
                List<JSONObject> l = new ArrayList<JSONObject>();
                for (JSONObject o : orders) {
                    if (v.equals(o.getString("_vender")) && cp.equals(o.getString("customerPhone"))) l.add(o);
                }
                return rows(page(newest(l), p), CLIENT_ORDER_ROW, false);
            }
            case "servant_get_order_by_id":
                return pub(visible(order(p.optString("orderId")), auth(p, "password").getString("phone")));
            case "servant_change_order_status": {
                JSONObject me = auth(p, "pwd");
                String v = me.getString("phone"), to = p.optString("toStatusId");
                JSONObject o = visible(order(p.optString("orderId")), v);
                if (!to.matches("[1-6]")) throw new Refuse("订单状态错误");
                o.put("statusId", to);
                if (!"1".equals(to)) o.put("_vender", v).put("_appointed", "");
                String key = "2".equals(to) ? "timeGet" : "3".equals(to) ? "timeStart" : "5".equals(to) ? "timeEnd" : null;
                if (key != null) o.put(key, time(System.currentTimeMillis()));
                // starting (3) and finishing (5) an order earn its vender (v, just set) 2 points, once each
                if (("3".equals(to) || "5".equals(to)) && !o.has("_points" + to)) {
                    o.put("_points" + to, true);
                    me.put("points", me.getInt("points") + 2);
                }
                return new JSONObject();
            }
            case "servant_upload_work_pic": {
                JSONObject o = order(p.optString("orderId"));
                int t = p.optInt("picType");
                String key = t == 1 ? "workPicStart" : t == 2 ? "workPicMid" : t == 3 ? "workPicFinish" : null;
                if (key == null) throw new Refuse("图片类型错误");
                o.put(key, image("pic-" + o.getString("id") + "-" + t, decode(p.optString("pic"))));
                return new JSONObject().put("url", o.getString(key));
            }
            case "servant_upload_esitmate_record": {
                JSONObject o = order(p.optString("orderId"));
                o.put("estimateRecord", store("record-" + o.getString("id"), decode(p.optString("record")), "mp3"));
                return new JSONObject().put("url", o.getString("estimateRecord"));
            }
            case "servant_upload_order_info": {
                String v = auth(p, "password").getString("phone");
                JSONObject c = null;
                for (JSONObject x : customers) if (x.getString("id").equals(p.optString("id"))) c = x;
                if (c == null) throw new Refuse("客户不存在");
                if (!typeIds().contains(p.optString("product_id"))) throw new Refuse("服务产品不存在");
                long at = System.currentTimeMillis(), target = p.optLong("time") > 0 ? p.optLong("time") : at;
                JSONObject o = newOrder("" + nextOrder++, c, p.optString("product_id"), "2", at);
                o.put("timeGet", time(at)).put("timeTarget", time(target)).put("note", p.optString("category")).put("_vender", v);
                orders.add(o);
                return new JSONObject().put("url", base + "/order/" + o.getString("id"));
            }
            case "servant_report_position":
                positions.add(new JSONObject().put("phone", phone).put("longitude", p.optDouble("longitude", 0))
                        .put("latitude", p.optDouble("latitude", 0)).put("time", time(System.currentTimeMillis())));
                return new JSONObject();
            case "servant_get_history_clients": {
                String v = auth(p, "password").getString("phone");
                List<JSONObject> l = new ArrayList<JSONObject>();
                for (JSONObject c : customers) {
                    int count = 0;
                    for (JSONObject o : orders) {
                        if (v.equals(o.getString("_vender")) && c.getString("phone").equals(o.getString("customerPhone"))) count++;
                    }
                    if (count > 0) l.add(new JSONObject().put("name", c.getString("name")).put("phone", c.getString("phone"))
                            .put("phone2", c.getString("phone2")).put("count", count).put("distance", c.getInt("distance"))
                            .put("portrait", c.getString("portrait")));
                }
                return list(page(l, p), null);
            }
            case "servant_get_client_info": {
                auth(p, "password");
                JSONArray list = new JSONArray();
                // 0-based inclusive start..end here (the app's CustomerUtil reads it that way)
                for (JSONObject c : page(customers, p.optInt("start") + 1, p.optInt("end") + 1)) {
                    list.put(pick(c, "id", "name", "phone", "address").put("size", customers.size()));
                }
                return new JSONObject().put("list", list);
            }
            case "servant_get_sercice_category": {
                JSONArray list = new JSONArray();
                List<String> parents = parents();
                for (int i = 0; i < parents.size(); i++) list.put(new JSONObject().put("id", "" + (i + 1)).put("typeName", parents.get(i)));
                return new JSONObject().put("list", list);
            }
            case "servant_get_product_by_id": {
                JSONArray list = new JSONArray(), ts = seed.getJSONArray("businessTypes");
                List<String> parents = parents();
                int i = p.optInt("id") - 1;
                for (int j = 0; i >= 0 && i < parents.size() && j < ts.length(); j++) {
                    JSONArray t = ts.getJSONArray(j);
                    if (t.getString(2).equals(parents.get(i))) list.put(new JSONObject().put("id", t.getString(0)).put("typeName", t.getString(1)));
                }
                return new JSONObject().put("list", list);
            }
            case "servant_get_app_version":
                return new JSONObject().put("version", seed.getString("version"));
            default:
                throw new Refuse("未知的请求类型: " + type);
        }
    }

    // ---- helpers ----

    private JSONObject auth(JSONObject p, String pwdKey) throws Refuse, JSONException {
        JSONObject v = venders.get(p.optString("phone"));
        if (v == null || !v.getString("pwd").equals(p.optString(pwdKey))) throw new Refuse("用户名或密码错误，请重新登录");
        return v;
    }

    private List<JSONObject> appointed(String phone) throws JSONException {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject o : orders) {
            if (phone.equals(o.getString("_appointed")) && "1".equals(o.getString("statusId"))) l.add(o);
        }
        return l;
    }

    private JSONObject order(String id) throws Refuse, JSONException {
        for (JSONObject o : orders) if (o.getString("id").equals(id)) return o;
        throw new Refuse("订单不存在");
    }

    /** The vender's own orders, orders appointed to him and the waiting hall's orders. */
    private static JSONObject visible(JSONObject o, String phone) throws Refuse, JSONException {
        String owner = o.getString("_vender"), to = o.getString("_appointed");
        if (phone.equals(owner) || owner.isEmpty() && (to.isEmpty() || phone.equals(to))) return o;
        throw new Refuse("该订单不属于您");
    }

    private int required(JSONObject v) throws JSONException {
        int level = v.getInt("level");
        return level >= seed.getInt("topLevel") ? 0 : seed.getInt("levelStep") * (level + 1);
    }

    private JSONObject shop(JSONObject v, List<JSONObject> items, String boughtKey, JSONObject p) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject it : page(items, p)) list.put(pub(it).put("bought", has(v.getJSONArray(boughtKey), it.getString("id"))));
        return new JSONObject().put("list", list);
    }

    private JSONObject buy(JSONObject v, List<JSONObject> items, String boughtKey, String id, String what) throws Refuse, JSONException {
        JSONObject item = null;
        for (JSONObject it : items) if (it.getString("id").equals(id)) item = it;
        if (item == null) throw new Refuse(what + "不存在");
        if (has(v.getJSONArray(boughtKey), id)) throw new Refuse("已经购买过该" + what);
        if (v.getInt("points") < item.getInt("points")) throw new Refuse("积分不足");
        v.put("points", v.getInt("points") - item.getInt("points"));
        v.getJSONArray(boughtKey).put(id);
        return new JSONObject();
    }

    private List<String> parents() throws JSONException {
        List<String> l = new ArrayList<String>();
        JSONArray ts = seed.getJSONArray("businessTypes");
        for (int i = 0; i < ts.length(); i++) if (!l.contains(ts.getJSONArray(i).getString(2))) l.add(ts.getJSONArray(i).getString(2));
        return l;
    }

    private List<String> typeIds() throws JSONException {
        List<String> l = new ArrayList<String>();
        JSONArray ts = seed.getJSONArray("businessTypes");
        for (int i = 0; i < ts.length(); i++) l.add(ts.getJSONArray(i).getString(0));
        return l;
    }

    /** Newest first; with timePoint, only those placed before it (more=true) or after it (more=false). */
    private static List<JSONObject> since(List<JSONObject> l, JSONObject p) {
        long t = p.optLong("timePoint");
        boolean more = p.optBoolean("more");
        List<JSONObject> r = new ArrayList<JSONObject>();
        for (JSONObject o : l) {
            long at = o.optLong("_at");
            if (t <= 0 || (more ? at < t : at > t)) r.add(o);
        }
        return newest(r);
    }

    private static List<JSONObject> newest(List<JSONObject> l) {
        List<JSONObject> r = new ArrayList<JSONObject>(l);
        Collections.sort(r, (a, b) -> Long.compare(b.optLong("_at"), a.optLong("_at")));
        return r;
    }

    /** Positions start..end, 1-based and inclusive, those that exist. */
    private static List<JSONObject> page(List<JSONObject> l, JSONObject p) {
        return page(l, p.optInt("start"), p.optInt("end"));
    }

    private static List<JSONObject> page(List<JSONObject> l, int start, int end) {
        int from = Math.max(start, 1) - 1, to = Math.min(end, l.size());
        return from < to ? l.subList(from, to) : Collections.<JSONObject>emptyList();
    }

    private static JSONObject rows(List<JSONObject> l, String[] keys, boolean intStatus) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject o : l) {
            JSONObject r = pick(o, keys);
            if (intStatus) r.put("statusId", Integer.parseInt(o.getString("statusId")));
            list.put(r);
        }
        return new JSONObject().put("list", list);
    }

    private static JSONObject list(List<JSONObject> l, String[] keys) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject o : l) list.put(keys == null ? pub(o) : pick(o, keys));
        return new JSONObject().put("list", list);
    }

    private static JSONObject pick(JSONObject o, String... keys) throws JSONException {
        JSONObject r = new JSONObject();
        for (String k : keys) r.put(k, o.opt(k));
        return r;
    }

    /** A copy without the internal keys (those starting with "_"). */
    private static JSONObject pub(JSONObject o) throws JSONException {
        JSONObject r = new JSONObject();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!k.startsWith("_")) r.put(k, o.get(k));
        }
        return r;
    }

    private static boolean has(JSONArray a, String s) {
        for (int i = 0; i < a.length(); i++) if (s.equals(a.optString(i))) return true;
        return false;
    }

    private static JSONArray fill(int n, int value) {
        JSONArray a = new JSONArray();
        for (int i = 0; i < n; i++) a.put(value);
        return a;
    }

    private static String cycle(JSONObject o, String arrayKey, int i) throws JSONException {
        JSONArray a = o.getJSONArray(arrayKey);
        return a.getString(i % a.length());
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE).format(new Date(ms));
    }

    private static long parse(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE).parse(s).getTime();
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    private static byte[] decode(String data) throws Refuse {
        byte[] b;
        try {
            b = Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            throw new Refuse("上传的数据不是有效的Base64编码");
        }
        if (b.length == 0) throw new Refuse("上传的数据为空");
        return b;
    }

    private String image(String prefix, byte[] data) {
        return store(prefix, data, data[0] == (byte) 0x89 ? "png" : "jpg");
    }

    private String store(String prefix, byte[] data, String ext) {
        String name = prefix + "-" + (++fileNo) + "." + ext;
        files.put(name, data);
        return base + "/file/" + name;
    }

    /** Lets GET serve what was stored: /file/NAME (uploads), /order/ID (an order as JSON). Null when unknown. */
    synchronized byte[] file(String path) throws JSONException {
        if (path.startsWith("/file/")) return files.get(path.substring(6));
        if (path.startsWith("/order/")) {
            for (JSONObject o : orders) if (o.getString("id").equals(path.substring(7))) return pub(o).toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        }
        return null;
    }

    synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    String version() throws JSONException {
        return seed.getString("version");
    }
}
