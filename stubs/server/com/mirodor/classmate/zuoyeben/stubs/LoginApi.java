/*
 * Part of the school server stand-in: the server lookup by school name, the help page and the
 * student login.
 */
package com.mirodor.classmate.zuoyeben.stubs;

import org.json.JSONObject;

final class LoginApi {
    private LoginApi() {
    }

    static void register(final SchoolServer server) {
        // the fixed lookup host: the school's url by its name
        server.action("Common", "getServer", request -> {
            JSONObject school = server.data.find("schools", "name", request.param("name").trim());
            if (school == null) {
                return new JSONObject().put("errorCode", 1).put("msg", "no such school").toString();
            }
            String url = school.optString("url");
            return new JSONObject().put("errorCode", 0).put("url", url.isEmpty() ? server.url() : url).toString();
        });
        // the help page that the login screen opens, in the language asked
        server.route("/cloudmate/index", "indexmobile", request -> "en".equals(request.param("lang"))
                ? MarkedWorkApi.page("Help", "<p>Log in with the account and password that your school gave you."
                        + " Without a network, log in offline with an account that logged in on this device before.</p>")
                : MarkedWorkApi.page("帮助", "<p>请用学校发给你的账号和密码登录。没有网络时，可以用在本机登录过的账号离线登录。</p>"));
        server.action("StudentLogin", "login", request -> {
            JSONObject user = server.data.find("users", "account", request.param("account"));
            if (user == null) {
                return Request.fail("账号不存在");
            }
            if (!user.optString("password").equals(request.param("pwd"))) {
                return Request.fail("密码错误");
            }
            String userId = user.optString("userId");
            return Request.ok().put("tokenId", server.data.issueToken(userId))
                    .put("userId", userId).put("userName", user.optString("userName")).toString();
        });
    }
}
