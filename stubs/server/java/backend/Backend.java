/*
 * Part of the stand-in for the app's backend (see BackendServer): its state in memory and one
 * method per NewWebApi path. Field names are the Jackson bean names of com.norsaro.model.
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class Backend {

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");
    /** Order states whose seats stay taken. */
    static final List<Integer> LIVE = List.of(1, 2, 3, 7, 8);
    static final String[] STATES = {"", "待支付", "待出票", "购票成功", "支付超时", "已取消", "", "出票中", "退票申请中",
            "退款中", "退票成功", "退款成功"};

    /** A wrong request: answered with this code and message instead of "0000". */
    static class Err extends RuntimeException {
        final String code;

        Err(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class User {
        long id;
        int type;
        String phone = "", password = "", name = "", nickName = "", realName = "", certificateNo = "", address = "",
                photo = "", openId = "", registerTime;
        final List<Map<String, Object>> passengers = new ArrayList<>(), coupons = new ArrayList<>();
    }

    /** kind 0: a ticket (order/*), 1: a seat on a line (bus/*), 9: a charter. */
    static class Order {
        long id;
        int kind, status = 1, count, halfCount, childCount;
        String no, startCity, endCity, startPlace, endPlace, startDate, startTime, contact = "", mobile = "",
                passengerInfo = "", ticketCode = "", barCode = "", rentBus = "", refundReason = "";
        double price, half, contract, fee, coupon, total;
        long contractCount;
        User user;
        Run run;
        Map<String, Object> couponUsed;
        LocalDateTime made = LocalDateTime.now(), depart;
        boolean deleted;

        double should() {
            return Math.max(0, total - coupon);
        }
    }

    /** One departure of a line on one day; its id holds the day, the line and the time. */
    class Run {
        final JsonNode line;
        final int li, ti;
        final LocalDate day;

        Run(int li, LocalDate day, int ti) {
            this.line = lines.get(li);
            this.li = li;
            this.day = day;
            this.ti = ti;
        }

        long id() {
            return day.toEpochDay() * 1000 + li * 10 + ti;
        }

        String code() {
            return line.path("code").asText() + "-" + id();
        }

        int stops() {
            return line.path("stops").size();
        }

        JsonNode station(int k) {
            return stations.get(line.path("stops").get(k).get(0).asInt());
        }

        LocalDateTime at(int k) {
            return day.atTime(java.time.LocalTime.parse(line.path("times").get(ti).asText()))
                    .plusMinutes(line.path("stops").get(k).get(1).asInt());
        }

        int left() {
            return line.path("seats").asInt() - orders.stream().filter(o -> o.run != null && o.run.id() == id()
                    && LIVE.contains(o.status)).mapToInt(o -> o.count + o.halfCount).sum();
        }

        boolean gone() {
            return !at(0).isAfter(LocalDateTime.now());
        }
    }

    final JsonNode data, lines;
    final Map<Integer, JsonNode> stations = new HashMap<>();
    final Map<String, JsonNode> cities = new LinkedHashMap<>();
    final List<User> users = new ArrayList<>();
    final Map<String, User> tokens = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, byte[]> photos = new java.util.concurrent.ConcurrentHashMap<>();
    final List<Order> orders = new ArrayList<>();
    final List<Map<String, Object>> comments = new ArrayList<>(), questions = new ArrayList<>(), feedback = new ArrayList<>();
    final SecureRandom random = new SecureRandom();
    long seq = 1000;

    // The request being answered.
    Map<String, String> in;
    String token, msg;
    int total, scheduleStatus;

    Backend(JsonNode data) {
        this.data = data;
        this.lines = data.path("lines");
        data.path("stations").forEach(s -> stations.put(s.path("id").asInt(), s));
        data.path("cities").forEach(c -> cities.put(c.path("name").asText(), c));
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static Map<String, Object> result(String code, String msg, Object object) {
        return m("resultCode", code, "resultMsg", msg, "object", object, "totalCount", 0, "scheduleStatus", 0);
    }

    synchronized Map<String, Object> call(String path, Map<String, String> form, String accToken) {
        in = form;
        token = accToken;
        msg = "成功";
        total = 0;
        scheduleStatus = 0;
        orders.stream().filter(o -> o.status == 1 && payLeft(o) == 0).forEach(o -> close(o, 4));
        try {
            Map<String, Object> r = result("0000", null, dispatch(path));
            r.put("resultMsg", msg);
            r.put("totalCount", total);
            r.put("scheduleStatus", scheduleStatus);
            return r;
        } catch (Err e) {
            return result(e.code, e.getMessage(), null);
        }
    }

    private Object dispatch(String path) {
        switch (path) {
            case "user/registerCode.srv": return registerCode();
            case "user/register.srv": return register();
            case "user/login.srv": return login();
            case "user/openApiLogin.srv": return openApiLogin();
            case "user/changePassword.srv": return changePassword();
            case "user/forgetPassword.srv": return forgetPassword();
            case "user/updateUser.srv": return updateUser();
            case "user/passengerList.srv": return page(me().passengers);
            case "user/mergePassenger.srv": return mergePassenger();
            case "user/deletePassenger.srv": return deletePassenger();
            case "user/myCoupon.srv": return myCoupon();
            case "user/addFeedback.srv": return addFeedback();
            case "city/allStartCityList.srv": return startCities();
            case "city/getEndCityByStartCityName.srv": return endCities();
            case "city/getCitys.srv": return mapCities();
            case "bus/startCityList.srv": return lineStartCities();
            case "bus/endCityList.srv": return lineEndCities();
            case "station/blurStation.srv": return blurStation();
            case "station/stationComment.srv": return stationComments();
            case "station/addComment.srv": return addComment();
            case "schedule/scheduleList.srv": return scheduleList();
            case "schedule/remainTicket.srv": return scheduleInfo(run(num("scheduleId")));
            case "bus/newScheduleList.srv": return newScheduleList();
            case "bus/newRemainTicket.srv": return busSchedule(run(req("scheduleCode")));
            case "order/confirmOrder.srv": return confirmOrder();
            case "bus/newConfirmBusOrder.srv": return confirmBusOrder();
            case "user/myOrderList.srv": return myOrderList();
            case "bus/userOrderList.srv": return userOrderList();
            case "order/orderStatus.srv": return orderInfo(order(0));
            case "bus/orderDetail.srv": return busOrder(order(-1));
            case "order/releaseOrder.srv": return orderEntity(release(order(0)));
            case "bus/releaseOrder.srv": return busOrder(release(order(-1)));
            case "user/deleteMyOrder.srv": return deleteMyOrder();
            case "bus/refundAbout.srv": return data.path("refund");
            case "bus/refundOrder.srv": return refundOrder();
            case "pay/toNoPay.srv": return toNoPay();
            case "pay/clientPayType.srv": return data.path("payTypes");
            case "pay/alipay.srv": return alipay();
            case "pay/wxPrepayId.srv": return wxPrepayId();
            case "pay/mobileQPayId.srv": return m("tokenId", BackendServer.digest("QPay" + payable().no + System.nanoTime()));
            case "pay/unionMessage.srv": return unionMessage();
            case "bus/getAllBusType.srv": return m("busTypeList", busTypes());
            case "bus/getAheadHour.srv": return data.path("aheadHour").asInt();
            case "bus/calculateBusRentPrice.srv": return round(rent(false).price);
            case "bus/confirmRentBusOrder.srv": return confirmRentBusOrder();
            case "bus/getNoticeInfo.srv": return data.path("notice").toString();
            case "bus/getAgreeInfo.srv": return "data:text/html;charset=utf-8,"
                    + java.net.URLEncoder.encode(data.path("agreement").asText(), StandardCharsets.UTF_8).replace("+", "%20");
            case "help/helpType.srv": return helpTypes();
            case "help/commonHelp.srv": return commonHelp();
            case "help/ask.srv": return ask();
            case "help/myAsk.srv": return myAsk();
            case "version/versionCache.srv": return data.path("version");
            case "sys/modules.srv": return data.path("modules");
            case "sys/share.srv": return data.path("share");
            case "sys/activeAdvert.srv": return activeAdvert();
            default: throw new Err("9404", "未知接口: " + path);
        }
    }

    // ---------- request fields ----------

    /** A form field, with the second URL-encoding the app puts on text fields undone; null when empty. */
    String p(String key) {
        String v = in.get(key);
        if (v == null || v.trim().isEmpty()) return null;
        try {
            return v.contains("%") ? URLDecoder.decode(v, StandardCharsets.UTF_8).trim() : v.trim();
        } catch (IllegalArgumentException e) {
            return v.trim();
        }
    }

    String p(String key, String otherwise) {
        String v = p(key);
        return v == null ? otherwise : v;
    }

    String req(String key) {
        String v = p(key);
        if (v == null) throw new Err("2001", "缺少参数: " + key);
        return v;
    }

    long num(String key) {
        return num(key, null);
    }

    long num(String key, Long otherwise) {
        String v = otherwise == null ? req(key) : p(key, String.valueOf(otherwise));
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            throw new Err("2002", "参数格式错误: " + key + "=" + v);
        }
    }

    double dbl(String key) {
        try {
            return Double.parseDouble(req(key));
        } catch (NumberFormatException e) {
            throw new Err("2002", "参数格式错误: " + key);
        }
    }

    LocalDate day(String key) {
        String v = p(key);
        try {
            return v == null ? null : LocalDate.parse(v.substring(0, Math.min(10, v.length())), DAY);
        } catch (RuntimeException e) {
            throw new Err("2002", "日期格式应为 yyyy-MM-dd: " + key + "=" + v);
        }
    }

    LocalDateTime time(String key) {
        String v = req(key);
        try {
            return LocalDateTime.parse(v.substring(0, Math.min(16, v.length())), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        } catch (RuntimeException e) {
            throw new Err("2002", "时间格式应为 yyyy-MM-dd HH:mm:ss: " + key + "=" + v);
        }
    }

    /** One page by pageSize and pageNum (from 1); totalCount is the whole list's size. */
    <T> List<T> page(List<T> all) {
        total = all.size();
        int size = (int) num("pageSize", 0L), at = (int) Math.max(1, num("pageNum", 1L));
        if (size <= 0) return all;
        int from = Math.min((at - 1) * size, total);
        return new ArrayList<>(all.subList(from, Math.min(from + size, total)));
    }

    /** The user of the accToken header; a userId field, when sent, must be that user. */
    User me() {
        User u = token == null ? null : tokens.get(token);
        if (u == null) throw new Err("1001", "请先登录");
        String id = p("userId");
        if (id != null && !id.equals(String.valueOf(u.id))) throw new Err("1006", "用户与登录令牌不符");
        return u;
    }

    static String money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    static double round(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    static boolean same(String a, String b) {
        return a.replace("市", "").equals(b.replace("市", ""));
    }

    String digits(int n) {
        StringBuilder s = new StringBuilder();
        while (s.length() < n) s.append(random.nextInt(10));
        return s.toString();
    }

    // ---------- accounts ----------

    User byPhone(String phone) {
        return users.stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null);
    }

    User newUser() {
        User u = new User();
        u.id = ++seq;
        u.registerTime = LocalDateTime.now().format(STAMP);
        for (JsonNode c : data.path("coupons")) {
            u.coupons.add(m("couponCode", "CP" + (++seq), "price", money(c.path("price").asDouble()),
                    "limitUsePrice", money(c.path("limitUsePrice").asDouble()), "useStartTime", LocalDate.now().format(DAY),
                    "useEndTime", LocalDate.now().plusDays(c.path("days").asInt()).format(DAY),
                    "usePlatform", c.path("usePlatform").asText(), "couponType", c.path("couponType").asInt(), "status", 1));
        }
        users.add(u);
        return u;
    }

    Map<String, Object> userInfo(User u, String accToken) {
        boolean renting = orders.stream().anyMatch(o -> o.user == u && o.kind == 9 && LIVE.contains(o.status));
        return m("userId", String.valueOf(u.id), "userName", u.name, "nickName", u.nickName, "realName", u.realName,
                "mobilePhone", u.phone, "certificateNo", u.certificateNo, "address", u.address, "photo", u.photo,
                "registerTime", u.registerTime, "accToken", accToken, "type", u.type, "rentState", renting);
    }

    Map<String, Object> login(User u) {
        String t = BackendServer.digest(u.id + ":" + System.nanoTime() + ":" + random.nextLong());
        tokens.put(t, u);
        msg = "登录成功";
        return userInfo(u, t);
    }

    /** The text message it stands for is printed on the console. */
    void sendCode(String phone) {
        String code = digits(6);
        codes.put(phone, code);
        System.out.println("[SMS to " + phone + "] 验证码: " + code);
        msg = "验证码已发送";
    }

    void checkCode(String phone, String code) {
        if (!code.equals(codes.get(phone))) throw new Err("1005", "验证码错误");
        codes.remove(phone);
    }

    Object registerCode() {
        String phone = req("mobilePhone");
        if (!phone.matches("1\\d{10}")) throw new Err("2002", "手机号格式不正确");
        if (byPhone(phone) != null) throw new Err("1004", "该手机号已注册");
        sendCode(phone);
        return null;
    }

    Object register() {
        String phone = req("mobilePhone");
        if (byPhone(phone) != null) throw new Err("1004", "该手机号已注册");
        checkCode(phone, req("validateCode"));
        User u = newUser();
        u.phone = phone;
        u.name = phone;
        u.password = req("password");
        msg = "注册成功";
        return userInfo(u, null);
    }

    Object login() {
        User u = byPhone(req("mobilePhone"));
        if (u == null) throw new Err("1002", "用户不存在");
        if (!u.password.equals(req("password"))) throw new Err("1003", "密码错误");
        return login(u);
    }

    Object openApiLogin() {
        int type = (int) num("type");
        String openId = req("openId");
        if (type < 1 || type > 3) throw new Err("2002", "不支持的登录方式: " + type);
        User u = users.stream().filter(x -> x.type == type && x.openId.equals(openId)).findFirst().orElseGet(this::newUser);
        u.type = type;
        u.openId = openId;
        u.nickName = p("nickName", u.nickName);
        u.name = u.name.isEmpty() ? u.nickName : u.name;
        u.photo = p("photo", u.photo);
        return login(u);
    }

    Object changePassword() {
        User u = me();
        if (!u.password.equals(req("oldPassword"))) throw new Err("1003", "原密码错误");
        u.password = req("newPassword");
        msg = "密码修改成功";
        return null;
    }

    /** With the phone alone it sends a code; with the code it sets a new password and tells it. */
    Object forgetPassword() {
        User u = byPhone(req("mobilePhone"));
        if (u == null) throw new Err("1002", "用户不存在");
        if (p("code") == null) {
            sendCode(u.phone);
            return null;
        }
        checkCode(u.phone, req("code"));
        String password = digits(6);
        u.password = BackendServer.digest(password);
        msg = "密码已重置为" + password + "，请登录后及时修改";
        return null;
    }

    Object updateUser() {
        User u = me();
        u.name = p("userName", u.name);
        u.certificateNo = p("certificateNo", u.certificateNo);
        u.realName = p("realName", u.realName);
        u.address = p("address", u.address);
        msg = "修改成功";
        return userInfo(u, token);
    }

    /** Stores the picture under a new name, which becomes the user's photo address under base. */
    synchronized Map<String, Object> uploadPhoto(String userId, byte[] picture, String base) {
        User u = users.stream().filter(x -> String.valueOf(x.id).equals(userId)).findFirst().orElse(null);
        if (u == null) return result("1002", "用户不存在", null);
        if (picture.length == 0) return result("2001", "缺少参数: 图片", null);
        String name = u.id + "-" + (++seq) + ".png";
        photos.put(name, picture);
        u.photo = base + name;
        return result("0000", "上传成功", userInfo(u, null));
    }

    Object mergePassenger() {
        User u = me();
        String id = p("passengerId"), certificateNo = req("certificateNo");
        if (u.passengers.stream().anyMatch(x -> x.get("certificateNo").equals(certificateNo) && !x.get("passengerId").equals(id))) {
            throw new Err("2003", "该证件号的乘客已存在");
        }
        Map<String, Object> passenger = id == null ? null : u.passengers.stream()
                .filter(x -> x.get("passengerId").equals(id)).findFirst().orElseThrow(() -> new Err("2004", "乘客不存在"));
        if (passenger == null) {
            passenger = m("passengerId", String.valueOf(++seq), "userId", u.id, "defaultOne", 0, "userType", 0);
            u.passengers.add(passenger);
        }
        passenger.put("passengerName", req("passengerName"));
        passenger.put("certificateType", num("certificateType", 1L));
        passenger.put("certificateNo", certificateNo);
        passenger.put("mobilePhone", p("mobilePhone", ""));
        msg = "保存成功";
        return passenger;
    }

    Object deletePassenger() {
        String id = req("passengerId");
        if (!me().passengers.removeIf(x -> x.get("passengerId").equals(id))) throw new Err("2004", "乘客不存在");
        msg = "删除成功";
        return null;
    }

    int couponState(Map<String, Object> c) {
        int status = (Integer) c.get("status");
        return status == 1 && LocalDate.now().format(DAY).compareTo((String) c.get("useEndTime")) > 0 ? 3 : status;
    }

    boolean couponFits(Map<String, Object> c, int type, String source, double amount) {
        int t = (Integer) c.get("couponType");
        String platform = (String) c.get("usePlatform");
        return (type < 0 || t == 0 || t == type) && (source == null || platform.equalsIgnoreCase("ALL")
                || platform.equalsIgnoreCase(source)) && amount >= Double.parseDouble((String) c.get("limitUsePrice"));
    }

    /** All the user's coupons, or those that fit the couponType, status, source and totalPrice sent. */
    Object myCoupon() {
        User u = me();
        int type = (int) num("couponType", -1L), status = (int) num("status", 0L);
        double amount = p("totalPrice") == null ? Double.MAX_VALUE : dbl("totalPrice");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> c : u.coupons) {
            if ((status == 0 || couponState(c) == status) && couponFits(c, type, p("source"), amount)) {
                Map<String, Object> view = new LinkedHashMap<>(c);
                view.put("status", couponState(c));
                list.add(view);
            }
        }
        total = list.size();
        return list;
    }

    Object addFeedback() {
        feedback.add(m("id", ++seq, "content", req("content"), "mobilePhone", p("mobilePhone"), "qq", p("qq"),
                "userName", p("userName"), "createTime", LocalDateTime.now().format(STAMP)));
        msg = "感谢您的反馈";
        return null;
    }

    // ---------- cities and stations ----------

    JsonNode city(String name) {
        return cities.values().stream().filter(c -> same(c.path("name").asText(), name)).findFirst().orElse(null);
    }

    static String initial(JsonNode city) {
        return city.path("py").asText().substring(0, 1).toUpperCase();
    }

    /** Names of the cities that lines of the given types start from (or end in, when from is null). */
    List<JsonNode> lineCities(Predicate<JsonNode> linesOf, String from) {
        List<JsonNode> list = new ArrayList<>();
        for (JsonNode l : lines) {
            if (!linesOf.test(l) || from != null && !same(l.path("from").asText(), from)) continue;
            JsonNode c = cities.get(l.path(from == null ? "from" : "to").asText());
            if (!list.contains(c)) list.add(c);
        }
        return list;
    }

    Object startCities() {
        return lineCities(l -> l.path("type").asInt() == 0, null).stream().map(c -> m("startCityId", c.path("id").asLong(),
                "startCityCode", c.path("id").asText(), "name", c.path("name").asText(), "aliasName", c.path("name").asText(),
                "pinyin", c.path("pinyin").asText(), "simplepy", c.path("py").asText(), "shoupin", initial(c),
                "provinceName", c.path("province").asText(), "preDate", c.path("preDate").asInt(), "isHot", c.path("hot").asInt(),
                "isOpen", 1, "status", 1, "networkStatus", 1, "interfaceId", 1, "typeNo", 0, "ticketNum", 5,
                "limitOrderTime", data.path("payMinutes").asInt(), "orderby", c.path("id").asInt(),
                "baoXianFee", c.path("baoXianFee").asInt(), "serviceFee", c.path("serviceFee").asText(),
                "contractStatus", c.path("contractStatus").asInt(), "insuranceCompany", "", "remark", "")).collect(Collectors.toList());
    }

    Object endCities() {
        JsonNode start = city(req("startCityName"));
        if (start == null) return List.of();
        return lineCities(l -> l.path("type").asInt() == 0, start.path("name").asText()).stream().map(c -> m(
                "endCityId", c.path("id").asLong(), "startCityId", start.path("id").asLong(), "endCityCode", c.path("id").asText(),
                "name", c.path("name").asText(), "cityName", c.path("name").asText(), "pinyin", c.path("pinyin").asText(),
                "cityFullPinyin", c.path("pinyin").asText(), "simplepy", c.path("py").asText(), "citySimplepy", c.path("py").asText(),
                "shoupin", initial(c), "provinceName", c.path("province").asText(), "provinceFullPinyin", "",
                "provinceSimplepy", "", "orderby", c.path("id").asInt())).collect(Collectors.toList());
    }

    Object mapCities() {
        return cities.values().stream().map(c -> m("id", c.path("id").asLong(), "name", c.path("name").asText(),
                "initial", initial(c), "full_pinyin", c.path("pinyin").asText(), "parentId", c.path("parent").asText()))
                .collect(Collectors.toList());
    }

    Predicate<JsonNode> lineType() {
        int type = (int) num("scheduleType", 0L);
        return l -> l.path("type").asInt() != 0 && (type == 0 || l.path("type").asInt() == type);
    }

    Object lineStartCities() {
        int type = (int) num("scheduleType", 0L);
        // One row a city and type, as the app keeps every type's cities in one table keyed by id;
        // the app tags each row with the type it asked for.
        return lineCities(lineType(), null).stream().map(c -> m("id", type * 100L + c.path("id").asLong(),
                "startCityName", c.path("name").asText(), "province", c.path("province").asText(),
                "startCityFullPinYin", c.path("pinyin").asText(), "startCitySimplePinYin", c.path("py").asText(),
                "startCityShouPin", initial(c), "provinceFullPinYin", "", "provinceSimplePinYin", "", "provinceShouPin", ""))
                .collect(Collectors.toList());
    }

    Object lineEndCities() {
        String from = req("startCityName");
        int type = (int) num("scheduleType", 0L);
        return lineCities(lineType(), from).stream().map(c -> m("id", city(from).path("id").asLong() * 100 + c.path("id").asLong(), "startCityName", from,
                "endCityName", c.path("name").asText(), "endCityFullPinYin", c.path("pinyin").asText(),
                "endCitySimplePinYin", c.path("py").asText(), "shoupin", initial(c), "scheduleType", type))
                .collect(Collectors.toList());
    }

    Map<String, Object> station(JsonNode s) {
        List<Map<String, Object>> own = comments.stream().filter(c -> c.get("stationId").equals(s.path("id").asLong()))
                .collect(Collectors.toList());
        JsonNode c = cities.get(s.path("city").asText());
        return m("id", s.path("id").asLong(), "stationId", s.path("id").asLong(), "name", s.path("name").asText(),
                "byname", s.path("name").asText(), "cityName", c.path("name").asText(), "cityCode", c.path("id").asText(),
                "cityPinYin", c.path("pinyin").asText(), "cityJianPin", c.path("py").asText(),
                "provinceName", c.path("province").asText(), "address", s.path("address").asText(), "tel", s.path("tel").asText(),
                "publicBusRoute", s.path("bus").asText(), "latitude", s.path("lat").asDouble(), "longitude", s.path("lng").asDouble(),
                "description", "", "stationImageList", List.of(), "hasImage", 0, "preDate", c.path("preDate").asText(),
                "totalEvaluationCount", own.size(),
                "totalEvaluationStarNum", Math.round(own.stream().mapToLong(x -> (Long) x.get("starNum")).average().orElse(0)));
    }

    /** Stations whose name, city, city pinyin or address holds the text. */
    Object blurStation() {
        String text = req("searchName").toLowerCase();
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonNode s : stations.values()) {
            JsonNode c = cities.get(s.path("city").asText());
            if ((s.path("name").asText() + "|" + s.path("address").asText() + "|" + c.path("name").asText() + "|"
                    + c.path("pinyin").asText()).toLowerCase().contains(text)) {
                list.add(station(s));
            }
        }
        total = list.size();
        return list;
    }

    Object stationComments() {
        long id = num("evalObjectId");
        List<Map<String, Object>> list = comments.stream().filter(c -> c.get("stationId").equals(id))
                .sorted(Comparator.comparing((Map<String, Object> c) -> (String) c.get("regDate")).reversed())
                .collect(Collectors.toList());
        return page(list);
    }

    Object addComment() {
        User u = me();
        long id = num("evalObjectId"), star = num("starNum");
        if (!stations.containsKey((int) id)) throw new Err("2004", "车站不存在");
        if (star < 1 || star > 5) throw new Err("2002", "请给车站评1到5星");
        String phone = u.phone.length() == 11 ? u.phone.substring(0, 3) + "****" + u.phone.substring(7) : u.name;
        comments.add(m("stationId", id, "userId", phone, "content", p("content", ""), "starNum", star,
                "regDate", LocalDateTime.now().format(STAMP), "evalType", num("evalType", 0L)));
        msg = "评价成功";
        return null;
    }

    // ---------- runs ----------

    /** Runs from today on, for each line's presale days (a ticket line's start city's preDate). */
    List<Run> runs(Predicate<JsonNode> linesOf, LocalDate day) {
        List<Run> list = new ArrayList<>();
        for (int li = 0; li < lines.size(); li++) {
            JsonNode l = lines.get(li);
            if (!linesOf.test(l)) continue;
            for (int d = 0; d < presale(l); d++) {
                LocalDate date = LocalDate.now().plusDays(d);
                if (day != null && !day.equals(date)) continue;
                for (int ti = 0; ti < l.path("times").size(); ti++) list.add(new Run(li, date, ti));
            }
        }
        list.sort(Comparator.comparing((Run r) -> r.at(0)));
        return list;
    }

    int presale(JsonNode line) {
        return line.path("type").asInt() == 0 ? cities.get(line.path("from").asText()).path("preDate").asInt()
                : data.path("presaleDays").asInt();
    }

    Run run(long id) {
        int li = (int) (id % 1000 / 10), ti = (int) (id % 10);
        LocalDate day = LocalDate.ofEpochDay(id / 1000), today = LocalDate.now();
        if (id < 0 || li >= lines.size() || ti >= lines.get(li).path("times").size() || day.isBefore(today)
                || !day.isBefore(today.plusDays(presale(lines.get(li))))) {
            throw new Err("2004", "班次不存在");
        }
        return new Run(li, day, ti);
    }

    Run run(String code) {
        try {
            Run r = run(Long.parseLong(code.substring(code.lastIndexOf('-') + 1)));
            if (r.code().equals(code)) return r;
        } catch (NumberFormatException e) {
            // answered below
        }
        throw new Err("2004", "班次不存在");
    }

    Object scheduleList() {
        String from = req("startCityName"), to = req("endCityName");
        LocalDate day = day("startDate");
        List<Run> list = runs(l -> l.path("type").asInt() == 0 && same(l.path("from").asText(), from)
                && same(l.path("to").asText(), to), day == null ? LocalDate.now() : day);
        scheduleStatus = lineCities(l -> l.path("type").asInt() == 0, null).contains(city(from)) ? 0 : 2;
        total = list.size();
        return list.stream().map(this::scheduleInfo).collect(Collectors.toList());
    }

    /** Line runs by scheduleType, optional start and end city and day; orderCol 0/1 time up/down, 2/3 price up/down. */
    Object newScheduleList() {
        String from = p("startCityName"), to = p("endCityName");
        Predicate<JsonNode> type = lineType();
        List<Run> list = runs(l -> type.test(l) && (from == null || same(l.path("from").asText(), from))
                && (to == null || same(l.path("to").asText(), to)), day("startDate"));
        int col = (int) num("orderCol", 0L);
        Comparator<Run> order = Comparator.comparing(r -> r.at(0));
        if (col >= 2) order = Comparator.<Run>comparingDouble(r -> r.line.path("price").asDouble()).thenComparing(order);
        list.sort(col % 2 == 1 ? order.reversed() : order);
        return page(list).stream().map(this::busSchedule).collect(Collectors.toList());
    }

    Map<String, Object> scheduleInfo(Run r) {
        JsonNode l = r.line, a = r.station(0), b = r.station(r.stops() - 1);
        List<String> via = new ArrayList<>();
        for (int k = 1; k < r.stops() - 1; k++) via.add(r.station(k).path("name").asText());
        return m("scheduleId", String.valueOf(r.id()), "scheduleCode", r.code(), "scheduleType", 0,
                "startDate", r.day.format(DAY), "startTime", r.at(0).format(HM),
                "endDate", r.at(r.stops() - 1).format(DAY), "endTime", r.at(r.stops() - 1).format(HM),
                "startCityName", l.path("from").asText(), "startCityCode", city(l.path("from").asText()).path("id").asText(),
                "endCityName", l.path("to").asText(), "endCityCode", city(l.path("to").asText()).path("id").asText(),
                "startStationName", a.path("name").asText(), "startStationCode", a.path("id").asText(),
                "fromStationName", a.path("name").asText(), "endStationName", b.path("name").asText(),
                "endStationCode", b.path("id").asText(), "reachStationName", b.path("name").asText(),
                "routeName", l.path("from").asText() + "-" + l.path("to").asText(), "viaStation", String.join(",", via),
                "fullPrice", money(l.path("price").asDouble()), "halfPrice", money(l.path("half").asDouble()),
                "fuelSurcharge", "0", "totalSeats", l.path("seats").asText(), "leaveSeats", String.valueOf(r.left()),
                "vehicleTypeName", l.path("bus").asText(), "vehicleUnit", l.path("plate").asText(),
                "distance", l.path("km").asText(), "interfaceId", "1", "saleStates", r.gone() ? "0" : "1",
                "scheduleStatus", "0", "isSupportChildTicket", 1, "isSupportHalfTicket", 1, "isSupportRefundTikcet", 1);
    }

    /** Stops in the start city are boarding stops (type "0"); viaType "0" first, "1" between, "2" last. */
    Map<String, Object> busSchedule(Run r) {
        JsonNode l = r.line;
        String from = l.path("from").asText(), to = l.path("to").asText();
        List<Map<String, Object>> via = new ArrayList<>(), labels = new ArrayList<>();
        int n = r.stops();
        for (int k = 0; k < n; k++) {
            JsonNode s = r.station(k);
            via.add(m("name", s.path("name").asText(), "latitude", s.path("lat").asText(), "longitude", s.path("lng").asText(),
                    "startTime", r.at(k).format(HM), "startOrderCount", l.path("stops").get(k).get(1).asInt(),
                    "startTicketCount", 0, "type", k < n - 1 && same(s.path("city").asText(), from) ? "0" : "1",
                    "viaType", k == 0 ? "0" : k == n - 1 ? "2" : "1"));
        }
        for (JsonNode label : l.path("labels")) labels.add(m("id", labels.size() + 1, "label", label.asText(), "scheduleCode", r.code()));
        JsonNode a = cities.get(from), b = cities.get(to);
        int left = r.left();
        return m("scheduleId", r.id(), "scheduleCode", r.code(), "scheduleType", l.path("type").asText(),
                "startCity", from, "endCity", to, "startCityPinyin", a.path("pinyin").asText(),
                "startCitySimplePinyin", a.path("py").asText(), "endCityPinyin", b.path("pinyin").asText(),
                "endCitySimplePinyin", b.path("py").asText(), "province", a.path("province").asText(),
                "startDate", r.day.format(DAY), "startTime", r.at(0).format(HM), "price", money(l.path("price").asDouble()),
                "count", l.path("seats").asInt(), "orderCount", l.path("seats").asInt() - left, "leaveSeat", left,
                "distance", l.path("km").asInt(), "vehicleType", l.path("bus").asText(), "plateNumber", l.path("plate").asText(),
                "driver", l.path("driver").asText(), "driverId", r.li + 1, "mobilePhone", l.path("phone").asText(),
                "remark", l.path("remark").asText(), "isBack", "1", "lineSource", "app", "customerId", 0, "customerType", "0",
                "status", 1, "startPlaceId", r.station(0).path("id").asInt(), "arrivalPlace", r.station(n - 1).path("name").asText(),
                "createTime", r.day.format(DAY) + " 00:00:00", "busLabelList", labels, "viaStationList", via);
    }

    // ---------- orders ----------

    long payLeft(Order o) {
        long left = data.path("payMinutes").asLong() * 60 - Duration.between(o.made, LocalDateTime.now()).getSeconds();
        return o.status == 1 ? Math.max(0, left) : 0;
    }

    Order newOrder(User u, int kind, Run r) {
        Order o = new Order();
        o.id = ++seq;
        o.no = o.made.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", o.id % 10000);
        o.user = u;
        o.kind = kind;
        o.run = r;
        o.mobile = req("mobilePhone");
        if (r != null) {
            o.startCity = r.line.path("from").asText();
            o.endCity = r.line.path("to").asText();
            o.startPlace = r.station(0).path("name").asText();
            o.endPlace = r.station(r.stops() - 1).path("name").asText();
            o.startDate = r.day.format(DAY);
            o.startTime = r.at(0).format(HM);
            o.depart = r.at(0);
            o.price = r.line.path("price").asDouble();
            if (r.gone()) throw new Err("3002", "该班次已发车，不能购买");
        }
        return o;
    }

    /** Takes the couponCode sent, when it is the user's, unused, of this type and reached by the amount. */
    Order save(Order o, int couponType) {
        String code = p("couponCode");
        if (code != null) {
            Map<String, Object> c = o.user.coupons.stream().filter(x -> x.get("couponCode").equals(code)).findFirst().orElse(null);
            if (c == null || couponState(c) != 1 || !couponFits(c, couponType, "APP", o.total)) {
                throw new Err("3003", "优惠券不可用");
            }
            c.put("status", 2);
            o.couponUsed = c;
            o.coupon = Double.parseDouble((String) c.get("price"));
        }
        orders.add(o);
        msg = "下单成功，请在" + data.path("payMinutes").asInt() + "分钟内完成支付";
        return o;
    }

    void seats(Run r, int wanted) {
        if (wanted < 1) throw new Err("2002", "购票数量至少为1");
        if (r.left() < wanted) throw new Err("3001", "余票不足，仅剩" + r.left() + "张");
    }

    /** passengerInfo: per passenger "name,phone,certificateNo,01,insurance copies,insurance fee;". */
    Object confirmOrder() {
        User u = me();
        Run r = run(num("scheduleId"));
        if (r.line.path("type").asInt() != 0) throw new Err("2004", "班次不存在");
        Order o = newOrder(u, 0, r);
        o.count = (int) num("count");
        o.halfCount = (int) num("halfCount", 0L);
        o.childCount = (int) num("childCount", 0L);
        o.passengerInfo = in.getOrDefault("passengerInfo", "");
        String[] passengers = o.passengerInfo.split(";");
        if (o.passengerInfo.isEmpty() || passengers.length != o.count + o.halfCount) {
            throw new Err("2002", "乘客人数与票数不符");
        }
        seats(r, o.count + o.halfCount);
        JsonNode city = cities.get(o.startCity);
        long copies = 0;
        for (String passenger : passengers) {
            String[] f = passenger.split(",");
            if (f.length < 6 || !f[4].trim().matches("\\d+") || !f[5].trim().matches("\\d+(\\.\\d+)?")) {
                throw new Err("2002", "乘客信息格式有误: " + passenger);
            }
            long n = Long.parseLong(f[4].trim());
            double fee = Double.parseDouble(f[5].trim());
            copies += n;
            if (fee > 0 && city.path("contractStatus").asInt() == 1) {
                o.contractCount += n;
                o.contract += n * fee;
            }
        }
        o.half = r.line.path("half").asDouble();
        o.fee = copies * city.path("serviceFee").asDouble();
        o.total = o.price * o.count + o.half * o.halfCount + o.contract + o.fee;
        o.contact = p("realName", "");
        return orderInfo(save(o, 1));
    }

    /** A seat on a line run, boarding at startPlace (a boarding stop of the line) and leaving at endPlace. */
    Object confirmBusOrder() {
        User u = me();
        Run r = run(req("scheduleCode"));
        Order o = newOrder(u, 1, r);
        o.count = (int) num("count");
        seats(r, o.count);
        Map<String, Object> schedule = busSchedule(r);
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> stops = (List<Map<String, Object>>) schedule.get("viaStationList");
        String up = p("startPlace", o.startPlace), down = p("endPlace", o.endPlace);
        Map<String, Object> board = stops.stream().filter(s -> s.get("name").equals(up) && "0".equals(s.get("type")))
                .findFirst().orElseThrow(() -> new Err("2002", "上车点不在该线路上: " + up));
        if (stops.stream().noneMatch(s -> s.get("name").equals(down) && stops.indexOf(s) > stops.indexOf(board))) {
            throw new Err("2002", "下车点不在该线路上: " + down);
        }
        o.startPlace = up;
        o.endPlace = down;
        o.startTime = (String) board.get("startTime");
        o.total = o.price * o.count;
        o.contact = p("userName", "");
        return busOrder(save(o, r.line.path("type").asInt() + 1));
    }

    Order order(int kind) {
        User u = me();
        String no = p("orderNo"), id = p("orderId");
        return orders.stream().filter(o -> o.user == u && !o.deleted && (kind < 0 || o.kind == kind)
                && (no != null ? o.no.equals(no) : String.valueOf(o.id).equals(id))).findFirst()
                .orElseThrow(() -> new Err("2004", "订单不存在"));
    }

    void close(Order o, int status) {
        o.status = status;
        if (o.couponUsed != null) o.couponUsed.put("status", 1);
    }

    Order release(Order o) {
        if (o.status != 1) throw new Err("3002", "订单" + STATES[o.status] + "，不能取消");
        close(o, 5);
        msg = "订单已取消";
        return o;
    }

    Object deleteMyOrder() {
        Order o = order(-1);
        if (o.status == 1) throw new Err("3002", "订单待支付，请先取消订单");
        o.deleted = true;
        msg = "删除成功";
        return null;
    }

    List<Order> mine(User u, Predicate<Order> which, String from, String to) {
        LocalDate a = day(from), b = day(to);
        return orders.stream().filter(o -> o.user == u && !o.deleted && which.test(o)
                && (a == null || !o.made.toLocalDate().isBefore(a)) && (b == null || !o.made.toLocalDate().isAfter(b)))
                .sorted(Comparator.comparing((Order o) -> o.made).reversed()).collect(Collectors.toList());
    }

    /** Tickets and line seats (not charters), newest first, made between startMakeDate and endMakeDate. */
    Object myOrderList() {
        return page(mine(me(), o -> o.kind != 9, "startMakeDate", "endMakeDate")).stream().map(this::orderEntity)
                .collect(Collectors.toList());
    }

    /** Line seats and charters; scheduleType 9 for charters, 1-4 for that kind of line. */
    Object userOrderList() {
        User u = me();
        int type = (int) num("scheduleType", 0L);
        return page(mine(u, o -> o.kind != 0 && (type == 0 || (type == 9 ? o.kind == 9
                : o.kind == 1 && o.run.line.path("type").asInt() == type)), "startDate", "endDate"))
                .stream().map(this::busOrder).collect(Collectors.toList());
    }

    Object refundOrder() {
        Order o = order(-1);
        if (o.status != 3) throw new Err("3002", "订单" + STATES[o.status] + "，不能退票");
        JsonNode rule = data.path("refund");
        long hours = Duration.between(LocalDateTime.now(), o.depart).toHours();
        int percent = rule.path(hours >= rule.path("beforeStart").asInt() ? "firstLevel"
                : hours >= rule.path("afterStart").asInt() ? "secondLevel" : "thirdLevel").asInt();
        double fee = round(o.should() * percent / 100);
        o.status = 8;
        o.refundReason = p("refundReason", "") + (p("refundDesc") == null ? "" : "：" + p("refundDesc"));
        msg = "退票申请已提交";
        return m("orderNo", o.no, "status", o.status, "refundType", p("refundType", "1"), "refundFee", money(fee),
                "refundMoney", money(o.should() - fee));
    }

    /**
     * An order that owes nothing counts as bought and gets its ticket code, a ticket order one bar code a ticket;
     * one that still owes money is refused and stays unpaid.
     */
    Object toNoPay() {
        Order o = payable();
        if (o.should() > 0) throw new Err("3004", "订单还需支付" + money(o.should()) + "元，请选择支付方式");
        o.status = 3;
        o.ticketCode = digits(8);
        for (int i = 0; o.kind == 0 && i < o.count + o.halfCount; i++) o.barCode += (i == 0 ? "" : ",") + digits(12);
        msg = "下单成功";
        return o.kind == 0 ? orderInfo(o) : busOrder(o);
    }

    Map<String, Object> orderInfo(Order o) {
        return m("orderId", String.valueOf(o.id), "orderNo", o.no, "scheduleCode", o.run.code(),
                "startCityName", o.startCity, "endCityName", o.endCity, "startStationName", o.startPlace,
                "endStationName", o.endPlace, "startDate", o.startDate, "startTime", o.startTime,
                "makeDate", o.made.format(STAMP), "userName", o.contact, "mobilePhone", o.mobile,
                "vehicleTypeName", o.run.line.path("bus").asText(), "passengerInfo", o.passengerInfo,
                "text", o.status == 3 ? "取票密码：" + o.ticketCode + "，请凭乘车人证件到车站取票" : "",
                "price", money(o.price), "halfPrice", round(o.half), "shouldPayMoney", money(o.should()),
                "totalFee", money(o.fee), "userCouponMoney", round(o.coupon), "totalContract", round(o.contract),
                "contractCount", o.contractCount, "count", o.count, "halfCount", o.halfCount, "childCount", o.childCount,
                "status", o.status, "ticketCode", o.ticketCode, "payLeaveTime", payLeft(o));
    }

    Map<String, Object> busOrder(Order o) {
        JsonNode l = o.run == null ? BackendServer.JSON.createObjectNode() : o.run.line;
        return m("orderNo", o.no, "orderId", String.valueOf(o.id), "userId", String.valueOf(o.user.id),
                "scheduleCode", o.run == null ? "" : o.run.code(), "startCity", o.startCity, "endCity", o.endCity,
                "startStationName", o.startPlace, "endStationName", o.endPlace, "startDate", o.startDate,
                "startTime", o.startTime, "makeDate", o.made.format(STAMP), "userName", o.contact, "mobilePhone", o.mobile,
                "driver", l.path("driver").asText(), "driverMobilePhone", l.path("phone").asText(),
                "plateNumber", l.path("plate").asText(), "ticketCode", o.ticketCode, "remark", STATES[o.status],
                "rentBus", o.rentBus, "isChecked", "0", "backStatus", o.status == 3 && o.depart.isAfter(LocalDateTime.now()) ? 2 : 0,
                "allmoney", money(o.total), "shouldPayMoney", money(o.should()), "count", o.count, "status", o.status,
                "payLeaveTime", payLeft(o));
    }

    Map<String, Object> orderEntity(Order o) {
        return m("orderId", String.valueOf(o.id), "orderNo", o.no, "orderType", o.kind == 0 ? "0" : "1",
                "userId", String.valueOf(o.user.id), "scheduleCode", o.run == null ? "" : o.run.code(),
                "startStationName", o.startPlace, "endStationName", o.endPlace, "endCityName", o.endCity,
                "startDate", o.startDate, "startTime", o.startTime, "totalPrice", money(o.should()),
                "reason", STATES[o.status], "ticketCode", o.ticketCode, "barCode", o.barCode, "status", o.status,
                "payLeaveTime", payLeft(o));
    }

    // ---------- paying: what the pay SDKs are handed; the order stays unpaid ----------

    Order payable() {
        Order o = order(-1);
        if (o.status != 1) throw new Err("3002", "订单" + STATES[o.status] + "，不能支付");
        return o;
    }

    Object alipay() {
        Order o = payable();
        String text = "partner=\"2088000000000000\"&seller_id=\"pay@busticket.example\"&out_trade_no=\"" + o.no
                + "\"&subject=\"" + o.startPlace + "-" + o.endPlace + "\"&body=\"汽车票\"&total_fee=\"" + money(o.should())
                + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\""
                + payLeft(o) / 60 + "m\"";
        return text + "&sign=\"" + BackendServer.digest(text) + "\"&sign_type=\"MD5\"";
    }

    Object wxPrepayId() {
        Order o = payable();
        Map<String, Object> args = m("appid", "YOUR_WECHAT_APP_ID", "noncestr", digits(16), "package", "Sign=WXPay",
                "partnerid", "1900000109", "prepayid", "wx" + o.no, "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder text = new StringBuilder();
        args.forEach((k, v) -> text.append(k).append('=').append(v).append('&'));
        args.put("sign", BackendServer.digest(text + "key=" + BackendServer.SIGN_PASSWORD).toUpperCase());
        return args;
    }

    /** The UnionPay transaction number goes back in resultMsg. */
    Object unionMessage() {
        Order o = payable();
        msg = o.made.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%07d", o.id);
        return null;
    }

    // ---------- charter ----------

    List<Map<String, Object>> busTypes() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonNode t : data.path("busTypes")) {
            list.add(m("id", t.path("id").asLong(), "name", t.path("name").asText(), "image", t.path("image").asText(),
                    "remark", t.path("remark").asText(), "seat", t.path("seat").asInt(), "price", t.path("price").asDouble(),
                    "carCount", 0));
        }
        return list;
    }

    record Rent(double price, int seats, String busType, double km, LocalDateTime start, LocalDateTime back) {
    }

    /**
     * rentBusInfo is "busTypeId-cars,..."; each car costs its day price per day used and its km price per
     * km (twice the km for a return, isBack 2, which also needs arrivalTime). The km come from
     * startLongLat and endLongLat ("lng,lat"), else from the two cities. No car costs 0; an order needs one.
     */
    Rent rent(boolean ordering) {
        LocalDateTime start = time("startTime"), back = "2".equals(p("isBack")) ? time("arrivalTime") : null;
        if (back != null && back.isBefore(start)) throw new Err("2002", "返程时间不能早于出发时间");
        long days = (back == null ? 0 : Duration.between(start.toLocalDate().atStartOfDay(), back.toLocalDate().atStartOfDay()).toDays()) + 1;
        double km = Math.round(distance()) * (back == null ? 1 : 2), price = 0;
        int seats = 0;
        List<String> names = new ArrayList<>();
        for (String pair : p("rentBusInfo", "").split(",")) {
            if (pair.isBlank()) continue; // no car chosen yet: the car choice opens priced at 0
            String[] idCount = pair.trim().split("-");
            JsonNode type = null;
            for (JsonNode t : data.path("busTypes")) if (t.path("id").asText().equals(idCount[0])) type = t;
            if (type == null || idCount.length != 2 || !idCount[1].matches("\\d+")) throw new Err("2002", "车型信息有误: " + pair);
            int cars = Integer.parseInt(idCount[1]);
            price += cars * (type.path("price").asDouble() * days + type.path("kmPrice").asDouble() * km);
            seats += cars * type.path("seat").asInt();
            names.add(type.path("name").asText() + "×" + cars);
        }
        if (ordering && names.isEmpty()) throw new Err("2002", "车辆信息不能为空");
        if (ordering && start.isBefore(LocalDateTime.now().plusHours(data.path("aheadHour").asInt()))) {
            throw new Err("3002", "包车需至少提前" + data.path("aheadHour").asInt() + "小时预订");
        }
        return new Rent(price, seats, String.join("，", names), km, start, back);
    }

    double distance() {
        double[] a = lngLat(p("startLongLat"), p("startCity")), b = lngLat(p("endLongLat"), p("endCity"));
        if (a == null || b == null) return 0;
        double dLat = Math.toRadians(b[1] - a[1]), dLng = Math.toRadians(b[0] - a[0]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[1])) * Math.cos(Math.toRadians(b[1])) * Math.pow(Math.sin(dLng / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }

    double[] lngLat(String text, String cityName) {
        try {
            String[] f = text.split(",");
            return new double[]{Double.parseDouble(f[0]), Double.parseDouble(f[1])};
        } catch (RuntimeException e) {
            JsonNode c = cityName == null ? null : city(cityName);
            return c == null ? null : new double[]{c.path("lng").asDouble(), c.path("lat").asDouble()};
        }
    }

    Object confirmRentBusOrder() {
        User u = me();
        Rent rent = rent(true);
        int persons = (int) num("personCount");
        if (persons < 1 || persons > rent.seats) throw new Err("3001", "所选车辆座位不足，共" + rent.seats + "座");
        Order o = newOrder(u, 9, null);
        o.startCity = req("startCity");
        o.endCity = req("endCity");
        o.startPlace = req("startPlace");
        o.endPlace = req("arrivalPlace");
        o.depart = rent.start;
        o.startDate = rent.start.format(DAY);
        o.startTime = rent.start.format(HM);
        o.count = persons;
        o.total = round(rent.price);
        o.contact = p("userName", "");
        o.rentBus = BackendServer.JSON.valueToTree(m("busType", rent.busType, "rentBusInfo", req("rentBusInfo"),
                "distance", rent.km, "endDate", rent.back == null ? "" : rent.back.format(DAY),
                "endTime", rent.back == null ? "" : rent.back.format(DateTimeFormatter.ofPattern("HH:mm:ss")),
                "invoiceInfo", !"1".equals(p("invoice")) ? null : m("title", p("invoiceTitle", ""),
                        "recipients", p("recipients", ""), "address", p("address", "")))).toString();
        save(o, 6);
        return m("orderNo", o.no);
    }

    // ---------- help and the app's settings ----------

    /** isSpecial 0 lists the ordinary topics, 1 the special ones too. */
    Object helpTypes() {
        long special = num("isSpecial", 1L);
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonNode t : data.path("helpTypes")) {
            if (t.path("isSpecial").asLong() <= special) {
                list.add(m("id", t.path("id").asLong(), "name", t.path("name").asText(), "isSpecial", t.path("isSpecial").asLong()));
            }
        }
        total = list.size();
        return list;
    }

    Object commonHelp() {
        long typeId = num("typeId"), most = num("queryNum", 100L);
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonNode t : data.path("helpTypes")) {
            if (t.path("id").asLong() != typeId) continue;
            for (JsonNode q : t.path("questions")) {
                if (list.size() < most) list.add(m("id", typeId * 100 + list.size() + 1, "name", q.get(0).asText(),
                        "question", q.get(0).asText(), "answer", q.get(1).asText(), "isSpecial", t.path("isSpecial").asLong()));
            }
        }
        total = list.size();
        return list;
    }

    Object ask() {
        User u = me();
        questions.add(m("userId", u.id, "typeId", p("typeId", ""), "question", req("question"),
                "description", p("desc", ""), "answer", "", "status", 0, "createTime", LocalDateTime.now().format(STAMP)));
        msg = "提问成功，我们会尽快答复";
        return null;
    }

    /** status lists the states wanted, one digit each: "2" answered, "310" the others. */
    Object myAsk() {
        User u = me();
        String status = p("status"), keyword = p("keyword"), typeId = p("typeId");
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = questions.size() - 1; i >= 0; i--) {
            Map<String, Object> q = questions.get(i);
            if (q.get("userId").equals(u.id) && (status == null || status.contains(String.valueOf(q.get("status"))))
                    && (typeId == null || typeId.equals(q.get("typeId")))
                    && (keyword == null || (q.get("question") + " " + q.get("description")).contains(keyword))) {
                list.add(q);
            }
        }
        return page(list);
    }

    Object activeAdvert() {
        String module = p("module");
        List<JsonNode> list = new ArrayList<>();
        for (JsonNode ad : data.path("ads")) if (module == null || module.equals(ad.path("module").asText())) list.add(ad);
        list.sort(Comparator.comparingInt(ad -> ad.path("sort").asInt()));
        total = list.size();
        return list;
    }
}
