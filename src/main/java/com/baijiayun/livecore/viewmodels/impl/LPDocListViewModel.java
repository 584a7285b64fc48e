/*
 * Keeps the room's document list, current page and each document's latest page and step in step
 * with room messages, and sends document and page requests to the room. Each incoming JSON line
 * goes to onMessage, which branches on message_type, updates the stored state and then emits on
 * one of three subjects. Requests change no stored state; state changes only when the room's
 * message comes back. Document lists are swapped as new lists in volatile fields and handed out as
 * copies. Uploads and translate polling each run on a new thread and post every listener callback
 * to the main looper.
 */
package com.baijiayun.livecore.viewmodels.impl;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.baijiahulian.common.networkv2.HttpException;
import com.baijiayun.livecore.context.LiveRoomImpl;
import com.baijiayun.livecore.models.LPDocUpdateExtraModel;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.LPUploadDocModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocAddModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocAllModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocUpdateModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomPageChangeModel;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/** The room's documents, its current page, each document's latest page/step, and document upload. */
public class LPDocListViewModel {
    private final LiveRoomImpl room;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Parallel lists rebuilt together by setDocuments: each docModels entry summarises the
     * documents entry at the same index.
     */
    private volatile List<LPDocumentModel> documents = new ArrayList<>();
    private volatile List<DocModel> docModels = new ArrayList<>();
    private volatile LPResRoomPageChangeModel currentPage;
    /**
     * Latest page and step per document id: created for each listed document, set by doc_update
     * and page positions, removed by doc_del; getDocUpdateExtraModels returns this live map, not a
     * copy.
     */
    private final Map<String, LPDocUpdateExtraModel> extras = new ConcurrentHashMap<>();
    /**
     * PublishSubjects only pass on events after subscription, so a late subscriber should read
     * getDocList or getCurrentPage for earlier state.
     */
    private final PublishSubject<List<DocModel>> docListChanged = PublishSubject.create();
    private final PublishSubject<LPResRoomDocUpdateModel> docUpdate = PublishSubject.create();
    private final PublishSubject<LPResRoomPageChangeModel> pageChange = PublishSubject.create();

    public static class DocModel {
        /** url is the document's file URL; pptUrl is set for an animated document. */
        public String docId, name, ext, url, pptUrl;
    }

    public interface UploadListener {
        void onProgress(int percent);

        void onSuccess(LPUploadDocModel model);

        void onFailure(HttpException e);
    }

    public LPDocListViewModel(LiveRoomImpl room) {
        this.room = room;
        // Subscribing before sending doc_all_req puts the handler in place before the doc_all_res
        // answer can be handled.
        room.getObservableOfRoomMessage().subscribe(this::onMessage);
        room.sendJSCommonRoomRequest("{\"message_type\":\"doc_all_req\"}");
    }

    public List<DocModel> getDocList() {
        // A copy, so callers may change it without touching the stored list.
        return new ArrayList<>(docModels);
    }

    public List<LPDocumentModel> getDocumentList() {
        return new ArrayList<>(documents);
    }

    public Observable<List<DocModel>> getObservableOfDocListChanged() {
        return docListChanged;
    }

    public Observable<LPResRoomDocUpdateModel> getObservableOfDocUpdate() {
        return docUpdate;
    }

    public Observable<LPResRoomPageChangeModel> getObservableOfPageChange() {
        return pageChange;
    }

    /** The last page_change or doc_all_res position; null before either. */
    public LPResRoomPageChangeModel getCurrentPage() {
        return currentPage;
    }

    /** Each document's latest page/step, by doc id. */
    public Map<String, LPDocUpdateExtraModel> getDocUpdateExtraModels() {
        return extras;
    }

    public void requestDocUpdate(LPResRoomDocUpdateModel m) {
        // The caller's model is changed in place to carry the message type.
        m.messageType = "doc_update";
        room.sendRequest(m);
    }

    /**
     * currentPage is left alone here; it changes when the room sends page_change back.
     */
    public void requestPageChange(String docId, int page) {
        LPResRoomPageChangeModel m = new LPResRoomPageChangeModel();
        m.messageType = "page_change";
        m.docId = docId;
        m.page = page;
        room.sendRequest(m);
    }

    public void addDocument(LPDocumentModel doc) {
        LPResRoomDocAddModel m = new LPResRoomDocAddModel();
        m.messageType = "doc_add";
        m.doc = doc;
        room.sendRequest(m);
    }

    public void deleteDocument(String docId) {
        LPResRoomDocDelModel m = new LPResRoomDocDelModel();
        m.messageType = "doc_del";
        m.docId = docId;
        room.sendRequest(m);
    }

    private void onMessage(String line) {
        try {
            // Any runtime error, such as empty or non-JSON text, a missing message_type or a null
            // doc, is logged and the message dropped; unknown types are ignored.
            switch (LPJsonUtils.toJsonObject(line).get("message_type").getAsString()) {
                case "doc_all_res":
                    LPResRoomDocAllModel all = LPJsonUtils.parseString(line, LPResRoomDocAllModel.class);
                    // A missing list counts as empty; extras for documents absent from the new
                    // list are left in place.
                    List<DocModel> models = setDocuments(all.docList == null ? new ArrayList<>() : all.docList);
                    // The step goes into the document's extra model that setPage returns; with no
                    // docId that model is a throwaway.
                    setPage(all.docId, all.page, all.pageId).step = all.step;
                    docListChanged.onNext(models);
                    break;
                case "doc_add":
                    LPDocumentModel doc = LPJsonUtils.parseString(line, LPResRoomDocAddModel.class).doc;
                    // Removing any same-id document first makes a repeat doc_add replace it and
                    // move it to the end: [A,B,C] plus B gives [A,C,B].
                    List<LPDocumentModel> added = without(doc.id);
                    added.add(doc);
                    docListChanged.onNext(setDocuments(added));
                    break;
                case "doc_del":
                    String id = LPJsonUtils.parseString(line, LPResRoomDocDelModel.class).docId;
                    extras.remove(id);
                    docListChanged.onNext(setDocuments(without(id)));
                    break;
                case "doc_update":
                    LPResRoomDocUpdateModel update = LPJsonUtils.parseString(line, LPResRoomDocUpdateModel.class);
                    // The extra model is stored only when both id and model are present, but the
                    // update is emitted either way.
                    if (update.docId != null && update.docUpdateExtraModel != null) {
                        extras.put(update.docId, update.docUpdateExtraModel);
                    }
                    docUpdate.onNext(update);
                    break;
                case "page_change":
                    LPResRoomPageChangeModel page = LPJsonUtils.parseString(line, LPResRoomPageChangeModel.class);
                    setPage(page.docId, page.page, page.pageId);
                    pageChange.onNext(page);
                    break;
                default:
            }
        } catch (RuntimeException e) {
            LPLogger.d("LPDocListViewModel", "bad message: " + e);
        }
    }

    /** Records the room's page as the current page and in that document's update extra model, which it returns. */
    private LPDocUpdateExtraModel setPage(String docId, int page, int pageId) {
        LPResRoomPageChangeModel m = new LPResRoomPageChangeModel();
        m.messageType = "page_change";
        m.docId = docId;
        m.page = page;
        m.pageId = pageId;
        currentPage = m;
        // ConcurrentHashMap rejects null keys, so a null docId gets a detached model and nothing
        // is stored; pageId goes only into currentPage.
        LPDocUpdateExtraModel extra = docId == null ? new LPDocUpdateExtraModel() : extra(docId, null);
        extra.page = page;
        return extra;
    }

    /**
     * Get or create: initial is used only when no entry exists, so a later list's extraModel never
     * replaces a stored entry.
     */
    private LPDocUpdateExtraModel extra(String docId, LPDocUpdateExtraModel initial) {
        LPDocUpdateExtraModel extra = extras.get(docId);
        if (extra == null) {
            extra = initial != null ? initial : new LPDocUpdateExtraModel();
            extras.put(docId, extra);
        }
        return extra;
    }

    private List<LPDocumentModel> without(String docId) {
        List<LPDocumentModel> list = new ArrayList<>();
        for (LPDocumentModel d : documents) {
            // Documents with a null id are always kept, so without(null) removes nothing.
            if (d.id == null || !d.id.equals(docId)) {
                list.add(d);
            }
        }
        return list;
    }

    /** Stores the documents and their DocModels; returns a new copy of the DocModel list to emit. */
    private List<DocModel> setDocuments(List<LPDocumentModel> list) {
        List<DocModel> models = new ArrayList<>();
        for (LPDocumentModel d : list) {
            if (d.id != null) {
                // Seeds extras from the server's extraModel for new ids only.
                extra(d.id, d.extraModel);
            }
            DocModel m = new DocModel();
            m.docId = d.id;
            m.name = d.name;
            m.ext = d.ext;
            // url is taken from pageInfoModel and stays null without one.
            m.url = d.pageInfoModel == null ? null : d.pageInfoModel.url;
            m.pptUrl = d.pptUrl;
            models.add(m);
        }
        documents = list;
        docModels = models;
        // Subscribers get their own copy, separate from the stored docModels.
        return new ArrayList<>(models);
    }

    /** POSTs the file's bytes to the upload URL; callbacks on the main thread. */
    public void uploadDocument(String path, UploadListener l) {
        // Each call starts its own thread; nothing here stops or cancels it.
        new Thread(() -> {
            HttpURLConnection c = null;
            try {
                File file = new File(path);
                long total = file.length();
                c = (HttpURLConnection) new URL(room.getUploadUrl()).openConnection();
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                // The body is streamed with a Content-Length of the file's length, which must
                // equal the bytes written; a missing file gives length 0 and then fails on
                // opening.
                c.setFixedLengthStreamingMode(total);
                c.setRequestProperty("Content-Type", "application/octet-stream");
                // URLEncoder encodes spaces as '+', so they are turned into %20 for the header.
                c.setRequestProperty("X-File-Name", URLEncoder.encode(file.getName(), "UTF-8").replace("+", "%20"));
                try (InputStream in = new FileInputStream(file); OutputStream out = c.getOutputStream()) {
                    byte[] buf = new byte[16 * 1024];
                    long sent = 0;
                    int n, last = -1;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        sent += n;
                        // Math.max keeps a zero length from dividing by zero; for 40000 bytes in
                        // 16 KB reads the steps are 40, 81 and 100.
                        int percent = (int) (sent * 100 / Math.max(total, 1));
                        // Posting only on a change gives at most one callback per percent step,
                        // however large the file.
                        if (percent != last) {
                            last = percent;
                            main.post(() -> l.onProgress(percent));
                        }
                    }
                }
                // The response is read only after the whole body is sent; a non-2xx status becomes
                // an HttpException.
                LPUploadDocModel model = LPJsonUtils.parseString(answer(c), LPUploadDocModel.class);
                String name = path.toLowerCase(Locale.ROOT);
                // For image files, judged by the lower-cased path's extension, only the bounds are
                // decoded, filling in the pixel size without loading pixels.
                if (name.matches(".*\\.(png|jpg|jpeg|bmp|webp)$")) {
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, o);
                    model.width = o.outWidth;
                    model.height = o.outHeight;
                }
                main.post(() -> l.onSuccess(model));
            } catch (Exception e) {
                fail(l, e);
            } finally {
                // Disconnects on every path, success or failure, once a connection exists.
                if (c != null) {
                    c.disconnect();
                }
            }
        }, "doc-upload").start();
    }

    /** Asks the translate progress of an upload until it reaches 100; callbacks on the main thread. */
    public void requestTranslateProgress(LPUploadDocModel m, UploadListener l) {
        new Thread(() -> {
            try {
                String upload = room.getUploadUrl();
                // The translate URL replaces the upload URL's last path segment: a/b/upload with
                // fid X becomes a/b/translate?fid=X.
                URL url = new URL(upload.substring(0, upload.lastIndexOf('/')) + "/translate?fid=" + URLEncoder.encode(m.fid, "UTF-8"));
                while (true) {
                    // A new connection per poll, closed in finally whether or not the answer
                    // parses.
                    HttpURLConnection c = (HttpURLConnection) url.openConnection();
                    int progress;
                    try {
                        // A missing progress field or a non-JSON answer throws and ends polling
                        // with onFailure.
                        progress = LPJsonUtils.toJsonObject(answer(c)).get("progress").getAsInt();
                    } finally {
                        c.disconnect();
                    }
                    // Progress is posted on every poll, repeats included.
                    main.post(() -> l.onProgress(progress));
                    if (progress >= 100) {
                        main.post(() -> l.onSuccess(m));
                        return;
                    }
                    // Polling repeats once a second until progress reaches 100 or a request fails.
                    Thread.sleep(1000);
                }
            } catch (Exception e) {
                fail(l, e);
            }
        }, "doc-translate").start();
    }

    private static String answer(HttpURLConnection c) throws Exception {
        // Any status outside 200-299 becomes an HttpException with the code and status text;
        // otherwise the body is read in full and decoded as UTF-8.
        int code = c.getResponseCode();
        if (code < 200 || code > 299) {
            throw new HttpException(code, code + " " + c.getResponseMessage());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
        }
        return bytes.toString("UTF-8");
    }

    private void fail(UploadListener l, Exception e) {
        // Non-HTTP errors become code -1 with the exception's text, so listeners only ever get an
        // HttpException.
        HttpException h = e instanceof HttpException ? (HttpException) e : new HttpException(-1, e.toString());
        main.post(() -> l.onFailure(h));
    }
}
