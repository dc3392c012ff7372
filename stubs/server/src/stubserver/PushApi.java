package stubserver;

import stubserver.Store.User;

/**
 * Push: the device's push channel (from the push service's bind result) registered for the
 * logged-in user, kept in Store.pushBindings; a new bind replaces the user's old channel.
 */
final class PushApi {

	void register(StubServer s) {
		s.register("/extension/setPushKey", this::bind);
	}

	private Json.Obj bind(Request r) {
		User u = r.user();
		String channelId = r.param("channelId", "");
		if (channelId.isEmpty()) {
			return Reply.error(Reply.FAIL, "缺少推送通道");
		}
		r.store.pushBindings.put(u.id,
				Json.obj().put("channelId", channelId).put("pushTokenKey", r.param("pushTokenKey", "")));
		return Reply.ok();
	}
}
