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
	 * push_term, keyword, grant_value, fe_value}, error}; fe_value is the device's own setting
	 * (devicePush), starting from the member's.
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
		Map<String, Object> p = m.push;
		State.Device d = State.register(device, m.id, regId, r.get("OS"), r.get("device_info"),
				Json.bool(p, "fe_value", false));
		return Reply.json(Json.obj("success", true,
				"items", Json.obj(
						"push_time", Json.str(p, "push_time", ""),
						"push_term", Json.str(p, "push_term", ""),
						"keyword", Json.str(p, "keyword", ""),
						"grant_value", Json.bool(p, "grant_value", false),
						"fe_value", d.feValue),
				"error", ""));
	}

	/** devicePush {MemberId, DeviceId, fe_value true|false, type update}: {success, error}. */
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
			d.feValue = Boolean.parseBoolean(r.get("fe_value").trim());
		}
		return Reply.json(Json.obj("success", true, "error", "", "fe_value", d.feValue));
	}
}
