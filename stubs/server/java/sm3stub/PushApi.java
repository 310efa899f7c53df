package sm3stub;

import java.util.Map;

/**
 * The push server (reached as http://203.0.113.31/~clip_push/... through the HTTP proxy setting,
 * or https://push.clipservice.example/...). Paths: device_register.php (also deviceRegister.php),
 * device_push.php (also devicePush.php).
 */
public final class PushApi {
	private PushApi() {
	}

	static void register() {
		Router.add("device_register.php", PushApi::deviceRegister);
		Router.add("deviceRegister.php", PushApi::deviceRegister);
		Router.add("device_push.php", PushApi::devicePush);
		Router.add("devicePush.php", PushApi::devicePush);
	}

	/**
	 * deviceRegister {memberId, deviceId, regId, OS, device_info}. Answer {success, items:{push_time,
	 * push_term, keyword, grant_value, fe_value}, error}: the device's own settings (devicePush),
	 * starting from the member's.
	 */
	static Reply deviceRegister(Req r) {
		String member = r.get("memberId").trim();
		String device = r.get("deviceId").trim();
		String regId = r.get("regId").trim();
		Data.Member m = Data.get().member(member);
		if (m == null || !m.active) {
			return Reply.json(Json.obj("success", false, "items", Json.obj(), "error", "등록되지 않은 회원입니다."));
		}
		if (device.isEmpty() || regId.isEmpty()) {
			return Reply.json(Json.obj("success", false, "items", Json.obj(), "error", "기기 정보가 없습니다."));
		}
		State.Device d = State.register(device, m.id, regId, r.get("OS"), r.get("device_info"), m.push);
		return Reply.json(Json.obj("success", true,
				"items", Json.obj(
						"push_time", d.pushTime,
						"push_term", d.pushTerm,
						"keyword", d.keyword,
						"grant_value", d.grantValue,
						"fe_value", d.feValue),
				"error", ""));
	}

	/**
	 * devicePush {MemberId, DeviceId, type update, and any of fe_value, grant_value (true|false),
	 * push_time, push_term, keyword}: keeps the values sent for the device. {success, error}.
	 */
	static Reply devicePush(Req r) {
		String member = r.get("MemberId").trim();
		String device = r.get("DeviceId").trim();
		State.Device d = State.device(device);
		if (!"update".equals(r.get("type").trim())) {
			return Reply.json(Json.obj("success", false, "error", "알 수 없는 요청입니다."));
		}
		if (member.isEmpty() || d == null || !d.active || !member.equals(d.memberId)) {
			return Reply.json(Json.obj("success", false, "error", "등록되지 않은 기기입니다."));
		}
		synchronized (State.class) {
			if (r.has("fe_value")) {
				d.feValue = Boolean.parseBoolean(r.get("fe_value").trim());
			}
			if (r.has("grant_value")) {
				d.grantValue = Boolean.parseBoolean(r.get("grant_value").trim());
			}
			if (r.has("push_time")) {
				d.pushTime = r.get("push_time").trim();
			}
			if (r.has("push_term")) {
				d.pushTerm = r.get("push_term").trim();
			}
			if (r.has("keyword")) {
				d.keyword = r.get("keyword").trim();
			}
		}
		return Reply.json(Json.obj("success", true, "error", ""));
	}
}
