package stubserver;

/**
 * The image uploader (UrlMrg.IMAGE_UPLOADER): multipart "file" plus "platCode". It answers
 * resultCode 0 (its own success code) with body [{"key":..,"url":..}]; the file is then served
 * at /fileuploader/files/<key>, and other endpoints turn a key into its URL with Store.fileUrl.
 */
final class UploadApi {

	private Store store;

	void register(StubServer s) {
		store = s.store;
		s.registerRoot(StubServer.UPLOADER_PATH, this::upload);
	}

	private Json.Obj upload(Request r) {
		Request.Upload f = r.file("file");
		if (f == null || f.data.length == 0) {
			return Reply.error(Reply.FAIL, "没有收到上传的文件");
		}
		String key = store.putFile(r.param("platCode", ""), f.filename, f.data);
		return Json.obj().put("resultCode", 0).put("resultMsg", "ok")
				.put("body", Json.arr().add(Json.obj().put("key", key).put("url", store.fileUrl(key))));
	}
}
