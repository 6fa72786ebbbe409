package stubserver;

import com.google.gson.JsonObject;

/**
 * Accounts and users: SMS codes, sign-up, sign-in, WeChat sign-in, logout, password reset, profiles,
 * feedback, and checking in to personal activities.
 */
final class UserRoutes {

    private final Store store;

    private UserRoutes(Store store) {
        this.store = store;
    }

    static void register(Router router, Store store) {
        UserRoutes u = new UserRoutes(store);
        router.add("*", "sms/send/user/signup/verify/code/for/{mobile}", u::sendSignupCode);
        router.add("*", "sms/send/find/password/verify/code/for/{mobile}", u::sendResetCode);
        router.add("POST", "users/signup", u::signup);
        router.add("POST", "users/signin", u::signin);
        router.add("POST", "users/wechat", u::wechat);
        router.add("*", "users/logout", u::logout);
        router.add("*", "users/change/password/for/{mobile}", u::changePassword);
        router.add("GET", "users/{id}", u::profile);
        router.add("POST,PUT", "users/{id}", u::updateProfile);
        router.add("GET", "users/{id}/center", u::center);
        router.add("POST", "users/feedback", u::feedback);
        router.add("POST", "users/signin/for/activity/{activityId}", u::checkIn);
        router.add("POST", "users/confirm/{userId}/signin/for/activity/{activityId}", u::confirmCheckIn);
    }

    static boolean isMobile(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    private Object sendSignupCode(Req r) {
        String mobile = r.var("mobile");
        if (!isMobile(mobile)) {
            throw ApiError.bad("手机号格式不正确");
        }
        if (store.userByMobile(mobile) != null) {
            throw ApiError.bad("该手机号已注册");
        }
        // Unlike the real backend, no text message goes out here. The code is only issued into the
        // store under the "signup" purpose and printed on the console, and StubServer.lastSmsCode
        // can read it back for tests.
        store.issueSms("signup", mobile);
        return Json.map("mobile", mobile, "expiresIn", Store.SMS_EXPIRY / 1000);
    }

    private Object sendResetCode(Req r) {
        String mobile = r.var("mobile");
        if (!isMobile(mobile)) {
            throw ApiError.bad("手机号格式不正确");
        }
        if (store.userByMobile(mobile) == null) {
            throw ApiError.bad("该手机号未注册");
        }
        store.issueSms("reset", mobile);
        return Json.map("mobile", mobile, "expiresIn", Store.SMS_EXPIRY / 1000);
    }

    /** U1: sms_verify_code, mobile, password → user_id, token. */
    private Object signup(Req r) {
        JsonObject b = r.json();
        String mobile = Json.str(b, "mobile").trim();
        String password = Json.str(b, "password");
        if (!isMobile(mobile)) {
            throw ApiError.bad("手机号格式不正确");
        }
        if (password.isEmpty()) {
            throw ApiError.bad("请填写密码");
        }
        if (store.userByMobile(mobile) != null) {
            throw ApiError.bad("该手机号已注册");
        }
        store.checkSms("signup", mobile, Json.first(b, "sms_verify_code", "verifyCode"));
        Store.User u = new Store.User();
        u.id = store.newUserId();
        u.mobile = mobile;
        u.password = password;
        u.nickName = "用户" + mobile.substring(mobile.length() - 4);
        u.createdAt = Store.now();
        store.users.put(u.id, u);
        return session(u);
    }

    /** U2: mobile, password → user_id, token. */
    private Object signin(Req r) {
        JsonObject b = r.json();
        String mobile = Json.str(b, "mobile").trim();
        if (mobile.isEmpty()) {
            throw ApiError.bad("请填写手机号");
        }
        Store.User u = store.userByMobile(mobile);
        if (u == null) {
            throw ApiError.bad("该手机号未注册");
        }
        if (!u.password.equals(Json.str(b, "password"))) {
            throw ApiError.bad("密码错误");
        }
        return session(u);
    }

    /** U3: the WeChat profile (headimgurl = a Qiniu key) → user_id, token; the account is made on first use. */
    private Object wechat(Req r) {
        JsonObject b = r.json();
        String openid = Json.str(b, "openid");
        if (openid.isEmpty()) {
            throw ApiError.bad("微信授权信息不完整");
        }
        Store.User u = null;
        for (Store.User x : store.users.values()) {
            if (openid.equals(x.openid)) {
                u = x;
            }
        }
        if (u == null) {
            u = new Store.User();
            u.id = store.newUserId();
            u.openid = openid;
            u.nickName = Json.str(b, "nickname");
            String sex = Json.str(b, "sex");
            u.gender = "1".equals(sex) ? "M" : "2".equals(sex) ? "F" : "";
            u.avatar = Json.str(b, "headimgurl");
            u.createdAt = Store.now();
            store.users.put(u.id, u);
        }
        return session(u);
    }

    private Object session(Store.User u) {
        String token = store.newToken(u);
        return Json.map("user_id", u.id, "userId", u.id, "token", token);
    }

    /** U4: drops the caller's token. */
    private Object logout(Req r) {
        store.tokens.remove(r.token());
        return Json.map();
    }

    /** U7: {"verifyCode", "signinEntity": {"mobile", "password", ...}}. */
    private Object changePassword(Req r) {
        JsonObject b = r.json();
        JsonObject entity = Json.obj(b, "signinEntity");
        String mobile = r.var("mobile");
        if (mobile.isEmpty() && entity != null) {
            mobile = Json.str(entity, "mobile");
        }
        Store.User u = store.userByMobile(mobile);
        if (u == null) {
            throw ApiError.bad("该手机号未注册");
        }
        String password = entity == null ? Json.str(b, "password") : Json.str(entity, "password");
        if (password.isEmpty()) {
            throw ApiError.bad("请填写新密码");
        }
        store.checkSms("reset", mobile, Json.first(b, "verifyCode", "sms_verify_code"));
        u.password = password;
        return Json.map();
    }

    /** U8: a user's profile; "null" = the caller. */
    private Object profile(Req r) {
        Store.User viewer = r.user();
        String id = r.var("id");
        Store.User u = id.isEmpty() ? viewer : store.users.get(id);
        if (u == null) {
            throw ApiError.notFound("用户不存在");
        }
        return Views.user(r, store, u);
    }

    /**
     * U9: updates the caller's profile. Null and "" leave a field unchanged; building.buildingId
     * joins that building; qiniuKey (or avater) sets the avatar.
     */
    private Object updateProfile(Req r) {
        Store.User u = r.user();
        String id = r.var("id");
        if (!id.isEmpty() && !id.equals(u.id)) {
            throw ApiError.forbidden("只能修改自己的资料");
        }
        JsonObject b = r.json();
        String nick = Json.str(b, "nickName").trim();
        if (!nick.isEmpty()) {
            u.nickName = nick;
        }
        String gender = Json.str(b, "gender").trim();
        if (!gender.isEmpty()) {
            u.gender = gender;
        }
        String company = Json.str(b, "companyName").trim();
        if (!company.isEmpty()) {
            u.companyName = company;
        }
        String city = Json.str(b, "cityCountyId").trim();
        if (!city.isEmpty()) {
            u.cityCountyId = city;
        }
        String residence = Json.str(b, "placeOfResidence").trim();
        if (!residence.isEmpty()) {
            u.placeOfResidence = residence;
        }
        String avatar = Json.first(b, "qiniuKey", "avater");
        if (!avatar.isEmpty()) {
            String own = r.base() + "/files/";
            u.avatar = avatar.startsWith(own) ? avatar.substring(own.length()) : avatar;
        }
        JsonObject building = Json.obj(b, "building");
        String buildingId = building == null ? "" : Json.str(building, "buildingId").trim();
        if (!buildingId.isEmpty()) {
            if (!store.buildings.containsKey(buildingId)) {
                throw ApiError.notFound("楼宇不存在");
            }
            if (!buildingId.equals(u.buildingId)) {
                u.buildingId = buildingId;
                u.buildingJoinedAt = Store.now();
            }
        }
        return Views.user(r, store, u);
    }

    /** U10: another user's page (anonymous callers allowed); "null" = the caller. */
    private Object center(Req r) {
        String id = r.var("id");
        Store.User u = id.isEmpty() ? r.user() : store.users.get(id);
        if (u == null) {
            throw ApiError.notFound("用户不存在");
        }
        r.userOrNull();
        return Views.user(r, store, u);
    }

    /** U11: feedBack, contactWay. */
    private Object feedback(Req r) {
        Store.User u = r.userOrNull();
        String text = Json.str(r.json(), "feedBack").trim();
        if (text.isEmpty()) {
            throw ApiError.bad("请填写反馈内容");
        }
        Store.Feedback f = new Store.Feedback();
        f.userId = u == null ? "" : u.id;
        f.text = text;
        f.contact = Json.str(r.json(), "contactWay");
        f.at = Store.now();
        store.feedback.add(f);
        return Json.map("count", store.feedback.size());
    }

    /** U12: a participant checks in while the activity is in progress → "3" awaiting confirmation. */
    private Object checkIn(Req r) {
        Store.User u = r.user();
        Store.Activity a = store.activity(r.var("activityId"));
        Store.Participant p = a.participants.get(u.id);
        if (a.official() || p == null) {
            throw ApiError.bad("你还没有报名该活动");
        }
        int status = store.status(a);
        if (status == 5) {
            throw ApiError.bad("活动还未开始，暂不能签到");
        }
        if (status == 7) {
            throw ApiError.bad("活动已结束");
        }
        if (status == 8) {
            throw ApiError.bad("活动已下线");
        }
        if (!"1".equals(p.signStatus)) {
            throw ApiError.bad("你已签到");
        }
        p.signStatus = "3";
        store.notify(a.creatorId, u.nickName + " 已在「" + a.title + "」签到，请确认");
        return Json.map("signStatus", p.signStatus);
    }

    /** U13: the creator confirms a participant's check-in → "4". */
    private Object confirmCheckIn(Req r) {
        Store.User u = r.user();
        Store.Activity a = store.activity(r.var("activityId"));
        if (!u.id.equals(a.creatorId)) {
            throw ApiError.forbidden("只有发起人可以确认签到");
        }
        Store.Participant p = a.participants.get(r.var("userId"));
        if (p == null) {
            throw ApiError.notFound("该用户没有报名");
        }
        if ("4".equals(p.signStatus)) {
            throw ApiError.bad("已确认过了");
        }
        if (!"3".equals(p.signStatus)) {
            throw ApiError.bad("该用户还未签到");
        }
        p.signStatus = "4";
        store.notify(p.userId, "「" + a.title + "」的发起人已确认你的签到");
        return Json.map("signStatus", p.signStatus);
    }
}
