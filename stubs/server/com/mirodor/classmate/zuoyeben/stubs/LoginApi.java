/*
 * Part of the school server stand-in: the server lookup by school name and the student login.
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
