package stubserver;

import java.util.List;

/**
 * Builds the app's reply envelope: {"resultCode":1,"resultMsg":"...","body":...}, plus a
 * top-level "pager" for paged lists. A handler may also throw {@link Failure} (see
 * {@link #fail}); the server turns it into an error reply.
 */
public final class Reply {

	public static final int OK = 1;
	/** Not logged in or session expired: the app shows its "重新登录" dialog. */
	public static final int NOT_LOGGED_IN = 200001;
	/** Any other failure: the app shows resultMsg as a toast. */
	public static final int FAIL = -1;

	public static Json.Obj ok() {
		return ok(Json.obj());
	}

	/** body may be a Json.Obj or a Json.Arr. */
	public static Json.Obj ok(Object body) {
		return ok(body, "操作成功");
	}

	public static Json.Obj ok(Object body, String msg) {
		return Json.obj().put("resultCode", OK).put("resultMsg", msg).put("body", body);
	}

	public static Json.Obj error(int code, String msg) {
		return Json.obj().put("resultCode", code).put("resultMsg", msg).put("body", Json.obj());
	}

	/** One page of rows under body.rows with the top-level pager. page is 1-based. */
	public static Json.Obj paged(List<?> rows, int page, int rowsPerPage) {
		return paged(Json.obj(), "rows", rows, page, rowsPerPage);
	}

	/**
	 * One page of rows put into body under key (some screens read "list" instead of "rows");
	 * body may already hold other fields. Pages below 1 count as page 1.
	 */
	public static Json.Obj paged(Json.Obj body, String key, List<?> rows, int page, int rowsPerPage) {
		if (page < 1) {
			page = 1;
		}
		if (rowsPerPage < 1) {
			rowsPerPage = 10;
		}
		int total = rows.size();
		int from = Math.min(total, (page - 1) * rowsPerPage);
		int to = Math.min(total, from + rowsPerPage);
		body.put(key, Json.arr(rows.subList(from, to)));
		int totalPages = (total + rowsPerPage - 1) / rowsPerPage;
		return ok(body).put("pager", Json.obj().put("currentPage", page).put("totalRows", total)
				.put("totalPages", totalPages));
	}

	public static Failure fail(String msg) {
		return new Failure(FAIL, msg);
	}

	public static Failure fail(int code, String msg) {
		return new Failure(code, msg);
	}

	/** Thrown by a handler (or by Request.user()) to answer with an error reply. */
	public static final class Failure extends RuntimeException {
		private static final long serialVersionUID = 1L;
		public final int code;

		public Failure(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}
}
