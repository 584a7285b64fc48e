/*
 * Connects to the room server, logs in, and turns the socket into a stream of text lines.
 * enterRoom starts a reader thread that connects and queues the login request. That thread parses
 * the first login_res reply to fill in the template, user position, upload url and view models,
 * and only then reports success on the main thread; every line is also published to subscribers.
 * Sends run in order on one writer thread. quitRoom queues the socket close behind pending writes
 * before shutting that thread down, which ends the reader loop.
 */
package com.baijiayun.livecore.context;

import android.os.Handler;
import android.os.Looper;

import com.baijiayun.livecore.models.LPIpAddress;
import com.baijiayun.livecore.models.LPRoomLoginModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomLoginModel;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPH5CoursewareViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPOnlineUserViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPShapeViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPSpeakQueueViewModel;
import com.baijiayun.livecore.viewmodels.impl.ShapeVM;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * The room connection: one JSON message per line over TCP. Lines are read on a background thread and
 * published on getObservableOfRoomMessage(); writes go through a single-thread executor (no network
 * on the main thread).
 */
public class LiveRoomImpl implements LiveRoom {
    private static final String TAG = "LiveRoomImpl";
    private final LPIpAddress address = new LPIpAddress();
    private final LPUserModel user;
    private final LPRoomLoginModel loginModel = new LPRoomLoginModel();
    /**
     * As a PublishSubject, it gives a subscriber only the lines that arrive after it subscribes,
     * delivered on the reader thread.
     */
    private final PublishSubject<String> lines = PublishSubject.create();
    /**
     * Keeps writes in call order and off the main thread; after quitRoom it rejects new work.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile Socket socket;
    /**
     * Read by the reader thread so that the error caused by closing the socket reaches neither the
     * listener nor the log.
     */
    private volatile boolean quit;
    private Writer out;
    private LPConstants.SmallClassTemplateType template = LPConstants.SmallClassTemplateType.DEFAULT;
    private String userPosition, uploadUrl;
    private LPDocListViewModel docListVM;
    private LPH5CoursewareViewModel h5CoursewareVM;
    private LPSpeakQueueViewModel speakQueueVM;
    private LPOnlineUserViewModel onlineUserVM;

    public interface OnEnterListener {
        void onEntered(LiveRoomImpl room);

        void onError(Exception e);
    }

    public LiveRoomImpl(String host, int port, LPUserModel user) {
        address.host = host;
        address.port = port;
        this.user = user;
        loginModel.user = user;
    }

    public void enterRoom(OnEnterListener listener) {
        new Thread(() -> {
            boolean entered = false;
            try {
                Socket s = new Socket();
                socket = s;
                if (quit) {
                    s.close();
                }
                // Gives up after 10000 ms if the server does not accept the connection.
                s.connect(new InetSocketAddress(address.host, address.port), 10000);
                out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
                // Queued on the writer thread after out is set, so the queued write sees the open
                // stream.
                sendRequest(loginModel);
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    // Lines are checked only until the login reply is found; after that they are
                    // just forwarded.
                    if (!entered) {
                        JsonObject o = LPJsonUtils.toJsonObject(line);
                        // A line that does not parse to an object, or that lacks message_type, is
                        // not taken as the login reply.
                        if (o != null && o.has("message_type") && "login_res".equals(o.get("message_type").getAsString())) {
                            onLogin(LPJsonUtils.parseString(line, LPResRoomLoginModel.class));
                            entered = true;
                            // onLogin runs first, so the view models exist when the listener is
                            // called.
                            main.post(() -> listener.onEntered(this));
                        }
                    }
                    // The login reply is published too.
                    lines.onNext(line);
                }
                // A stream that ends without a login reply becomes an error for the listener.
                if (!entered) {
                    throw new IOException("room connection closed before login");
                }
            } catch (Exception e) {
                // Before login the failure goes to the listener; after login it is only logged.
                // Once quit is set, nothing is reported.
                if (!entered && !quit) {
                    main.post(() -> listener.onError(e));
                } else if (!quit) {
                    LPLogger.d(TAG, "room connection lost: " + e);
                }
            }
            // Completes the stream on every path out of the loop, so subscribers learn the
            // connection is over.
            lines.onComplete();
        }, "room-reader").start();
    }

    private void onLogin(LPResRoomLoginModel res) {
        try {
            // A null or unknown template name makes valueOf throw, and the template falls back to
            // DEFAULT.
            template = LPConstants.SmallClassTemplateType.valueOf(res.template);
        } catch (RuntimeException e) {
            template = LPConstants.SmallClassTemplateType.DEFAULT;
        }
        userPosition = res.userPosition;
        uploadUrl = res.uploadUrl;
        // Each view model receives this room; they are created on the reader thread.
        onlineUserVM = new LPOnlineUserViewModel(this);
        docListVM = new LPDocListViewModel(this);
        h5CoursewareVM = new LPH5CoursewareViewModel(this);
        speakQueueVM = new LPSpeakQueueViewModel(this);
    }

    /** Every raw message line from the room server. */
    public Observable<String> getObservableOfRoomMessage() {
        return lines;
    }

    /** The room server's address. */
    public LPIpAddress getRoomServerAddress() {
        return address;
    }

    public LPRoomLoginModel getRoomLoginModel() {
        return loginModel;
    }

    /** Sends that JSON line as is. */
    public void sendJSCommonRoomRequest(String json) {
        try {
            writer.execute(() -> {
                try {
                    out.write(json + "\n");
                    out.flush();
                } catch (IOException | RuntimeException e) {
                    LPLogger.d(TAG, "send failed: " + e);
                }
            });
        } catch (RejectedExecutionException e) {
            LPLogger.d(TAG, "room already quit");
        }
    }

    public void sendRequest(Object model) {
        sendJSCommonRoomRequest(LPJsonUtils.toString(model));
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void quitRoom() {
        quit = true;
        try {
            // Closing on the writer thread runs after any writes queued before it. The closed
            // socket makes the blocked readLine throw, which ends the reader thread.
            writer.execute(() -> {
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException ignored) {
                    // closing anyway
                }
            });
        } catch (RejectedExecutionException ignored) {
            // already quit
        }
        // shutdown still runs the queued close but refuses anything submitted afterwards.
        writer.shutdown();
    }

    @Override
    public LPConstants.SmallClassTemplateType getSmallClassTemplateType() {
        return template;
    }

    @Override
    public String getSmallClassUserPosition() {
        return userPosition;
    }

    @Override
    public IUserModel getCurrentUser() {
        return user;
    }

    @Override
    public boolean isTeacherOrAssistant() {
        // Reads the type field directly; a Student or a null type gives false.
        return user.type == LPConstants.LPUserType.Teacher || user.type == LPConstants.LPUserType.Assistant;
    }

    @Override
    public LPDocListViewModel getDocListVM() {
        return docListVM;
    }

    @Override
    public LPH5CoursewareViewModel getH5CoursewareVM() {
        return h5CoursewareVM;
    }

    @Override
    public LPSpeakQueueViewModel getSpeakQueueVM() {
        return speakQueueVM;
    }

    @Override
    public LPOnlineUserViewModel getOnlineUserVM() {
        return onlineUserVM;
    }

    @Override
    public ShapeVM newShapeVM(ShapeVM.LPShapeReceiverListener listener) {
        return new LPShapeViewModel(this, listener);
    }
}
