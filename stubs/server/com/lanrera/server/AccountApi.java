// Stands in for the Lanrera app's own back-end server (not to be had here): part of a small
// in-memory replacement that answers the app's paths.
package com.lanrera.server;

import com.lanrera.server.Req.Fail;
import com.lanrera.server.Store.User;

/** Accounts, sessions, own profile, password, settings, feedback and push keys. */
final class AccountApi extends Api {

    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    private static final String USERNAME = "[A-Za-z0-9_.]{3,30}";

    AccountApi(LanreraServer server) {
        super(server);
        route("user/register", this::register);
        route("user/login", this::login);
        route("user/checkUserName", this::checkUserName);
        route("user/checkEmailId", this::checkEmailId);
        route("user/validateReferralCode", r -> {
            boolean valid = Rules.byReferCode(s, r.str("referCode")) != null;
            return Obj.ok(valid ? "Referral code is valid" : "Referral code is invalid").with("object", valid);
        });
        route("user/getConfigDetails", r -> {
            r.user();
            return Obj.ok("Session is valid");
        });
        route("user/saveOrDeleteGcmKey", r -> {
            User u = r.user();
            u.gcmKey = r.str("gcmKey");
            return Obj.ok(u.gcmKey == null ? "GCM key deleted" : "GCM key saved");
        });
        route("user/uploadGoogleImage", r -> {
            User u = r.user();
            String url = r.text("imageUrl");
            if (!url.startsWith("http")) {
                throw new Fail("Invalid image URL");
            }
            u.image = url;
            return Obj.ok("Profile image saved");
        });
        route("user/getMyProfile", this::myProfile);
        route("user/editMyProfile", this::editProfile);
        route("user/editProfileImage", this::editProfileImage);
        route("user/changePassword", this::changePassword);
        route("user/forgotPassword", this::forgotPassword);
        route("user/saveFeedback", r -> {
            User u = r.user();
            if (r.text("feedback").isEmpty()) {
                throw new Fail("Feedback is empty");
            }
            String text = r.text("feedbackType") + ": " + r.str("feedback");
            s.feedbacks.add(new Store.Link(u, 0, s.now(), text, null));
            return Obj.ok("Thank you for your feedback!");
        });
        route("user/setNotification", r -> {
            User u = r.user();
            String name = setting(r.text("notificationName"));
            u.settings.put(name, r.bool("notificationValue"));
            return Obj.ok("Setting saved").with("object", u.settings.get(name));
        });
        route("settings/getNotificationStatus", r -> {
            User u = r.user();
            String name = setting(r.text("settingName"));
            return Obj.ok("Setting status").with("object", u.settings.getOrDefault(name, true));
        });
        route("user/getProfile", this::profile);
    }

    private static String setting(String name) {
        if (!name.equals("email") && !name.equals("notification")) {
            throw new Fail("Unknown setting");
        }
        return name;
    }

    /** Sign-up by e-mail (registrationType Lanrera) or sign-in/up with Google or Facebook. */
    private Obj register(Req r) {
        if (r.text("appToken").isEmpty()) {
            throw new Fail("Unidentified Application");
        }
        String type = r.text("registrationType", "loginType");
        String email = r.text("email");
        String username = r.text("username");
        User u;
        if (type.equalsIgnoreCase("Google") || type.equalsIgnoreCase("Facebook")) {
            String oath = r.text("userOathId");
            u = oath.isEmpty() ? null
                    : s.findUser(x -> oath.equals(x.oathId) && type.equalsIgnoreCase(x.registrationType));
            if (u == null && !email.isEmpty()) {
                u = s.byEmail(email);
            }
            if (u != null) {
                u.oathId = u.oathId == null ? oath : u.oathId;
                device(u, r);
                return Obj.ok("Email already registered").with("object", token(u));
            }
            if (!email.matches(EMAIL) && oath.isEmpty()) {
                throw new Fail("Email is invalid");
            }
            u = s.newUser(freeName(username.isEmpty() ? email.replaceAll("@.*", "") : username),
                    email.isEmpty() ? null : email, null, type);
            u.oathId = oath;
        } else {
            String password = r.str("password");
            if (!email.matches(EMAIL)) {
                throw new Fail("Email is invalid");
            }
            if (!username.matches(USERNAME)) {
                throw new Fail("Username is invalid");
            }
            if (password == null || password.length() < 6) {
                throw new Fail("Password must have at least 6 characters");
            }
            if (s.byUsername(username) != null) {
                throw new Fail("Username already exist");
            }
            if (s.byEmail(email) != null) {
                throw new Fail("Email already registered");
            }
            u = s.newUser(username, email, password, "Lanrera");
        }
        User referrer = Rules.byReferCode(s, r.str("referCode"));
        u.referredBy = referrer == null ? null : referrer.uid;
        device(u, r);
        return Obj.ok("REGISTRATION SUCCESSFUL").with("object", token(u));
    }

    /** A free username made from a display name: its letters and digits, numbered if taken. */
    private String freeName(String name) {
        String base = name.replaceAll("[^A-Za-z0-9_.]", "");
        base = base.length() < 3 ? "foodie" + base : base;
        String candidate = base;
        for (int n = 1; s.byUsername(candidate) != null; n++) {
            candidate = base + n;
        }
        return candidate;
    }

    /** Login with an e-mail or a username in "email". */
    private Obj login(Req r) {
        String id = r.text("email");
        User u = s.findUser(x -> x.username.equalsIgnoreCase(id) || id.equalsIgnoreCase(x.email));
        if (u == null) {
            throw new Fail("User does not exist");
        }
        String password = r.str("password");
        if (u.password == null || password == null || !Store.hash(password).equals(u.password)) {
            throw new Fail("Invalid username or password");
        }
        device(u, r);
        return Obj.ok("LOGIN SUCCESSFUL").with("object", token(u));
    }

    private static void device(User u, Req r) {
        u.appVersion = r.str("appVersion");
        u.deviceType = r.str("deviceType");
        u.osVersion = r.str("osVersion");
        double[] at = r.at("latitude", "longitude");
        if (at != null) {
            u.latitude = at[0];
            u.longitude = at[1];
        }
    }

    private Obj checkUserName(Req r) {
        String name = r.text("username");
        if (!name.matches(USERNAME)) {
            return Obj.ok(null).with("object", false);
        }
        boolean free = s.byUsername(name) == null;
        return Obj.ok(free ? "Username is available" : "Username already exist").with("object", free);
    }

    private Obj checkEmailId(Req r) {
        String email = r.text("email");
        if (!email.matches(EMAIL)) {
            return Obj.ok("Email is invalid").with("object", false);
        }
        boolean free = s.byEmail(email) == null;
        return Obj.ok(free ? "Email is available" : "Email already registered").with("object", free);
    }

    /** ProfileInfoDTO whose object is a MyProfileInfoDTO {firstName, lastName, location, gender, user}. */
    private Obj myProfile(Req r) {
        User u = r.user();
        Obj info = Obj.of("firstName", u.firstName, "lastName", u.lastName, "location", u.location,
                "gender", u.gender, "user", user(u).with("email", u.email));
        return Obj.ok("Profile details").with("object", info);
    }

    private Obj editProfile(Req r) {
        User u = r.user();
        String email = r.text("email");
        if (!email.isEmpty() && !email.equalsIgnoreCase(u.email)) {
            if (!email.matches(EMAIL)) {
                throw new Fail("Email is invalid");
            }
            if (s.byEmail(email) != null) {
                throw new Fail("Email already registered");
            }
            u.email = email;
        }
        u.firstName = r.text("firstName");
        u.lastName = r.text("lastName");
        u.gender = r.text("gender");
        u.dob = r.text("dob");
        u.location = r.text("location");
        return Obj.ok("Profile updated");
    }

    private Obj editProfileImage(Req r) {
        User u = r.user();
        byte[] bytes = Store.decode(r.str("image", "imageEncodedValue"));
        if (bytes == null) {
            throw new Fail("Invalid image");
        }
        if (u.image != null) {
            s.images.remove(u.image);
        }
        u.image = s.saveImage("UserImage", u.uid, bytes);
        return Obj.ok("Profile picture updated");
    }

    /** Needs the old password unless the account has none or the session came from a reset link. */
    private Obj changePassword(Req r) {
        User u = r.user();
        String old = r.str("oldPassword");
        String fresh = r.str("newPassword");
        if (u.password != null && !s.isResetToken(r.text("token"))
                && (old == null || !Store.hash(old).equals(u.password))) {
            throw new Fail("Old password does not exist");
        }
        if (fresh == null || fresh.length() < 6) {
            throw new Fail("Password must have at least 6 characters");
        }
        u.password = Store.hash(fresh);
        return Obj.ok("Password changed");
    }

    /** "Mails" a sign-in link lanrera://TOKEN/UID (the app's deep-link handoff) to set a new password. */
    private Obj forgotPassword(Req r) {
        String email = r.text("email");
        User u = email.isEmpty() ? null : s.byEmail(email);
        if (u == null) {
            throw new Fail("Email does not exist");
        }
        String link = "lanrera://" + s.issueToken(u, true) + "/" + u.uid;
        s.mails.add(new String[] {u.email, "Set your Lanrera password here: " + link});
        return Obj.ok("We have sent a link to set your password to " + u.email);
    }

    /** dto.ProfileDTO of the user "uid" (or the caller). */
    private Obj profile(Req r) {
        User viewer = r.viewer();
        User u = r.target(viewer);
        Obj object = user(u);
        if (u == viewer) {
            object.with("email", u.email);
        }
        return Obj.ok("Profile details").with("object", object)
                .with("followersCount", Store.count(s.userFollows, u.uid))
                .with("followingCount", Store.countBy(s.userFollows, u))
                .with("lovesCount", s.listed(viewer, p -> Store.has(s.loves, u, p.uid)).size())
                .with("postsCount", s.listed(viewer, p -> p.user == u).size())
                .with("draftCount", u == viewer ? s.drafts(u) : 0)
                .with("isFollowing", s.follows(viewer, u))
                .with("userLocation", u.location).with("firstName", u.firstName).with("lastName", u.lastName);
    }
}
