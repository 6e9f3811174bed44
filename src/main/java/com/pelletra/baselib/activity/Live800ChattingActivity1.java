/*
 * Hosts a chat web page in a WebView and sets up its window, navigation bar and screen orientation
 * from intent extras read in onCreate. The page reports chat status, chat closure and title
 * changes through a JavaScript interface object. Those reports update mIsChatting and the switch
 * button, and onBackPressed uses mIsChatting to choose between a close-chat dialog and finishing.
 * Upload requests from the page go through a camera permission check and a document chooser that
 * may also offer camera capture. onActivityResult then picks the chosen or captured Uri, and
 * MediaTransformer processes it before it is returned to the pending WebView callback. Microphone
 * requests from the page trigger a runtime RECORD_AUDIO permission request.
 */
package com.pelletra.baselib.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.pelletra.baselib.widget.PermissionDialog;
import com.dorvedor.h5.R;
import com.dorvedor.h5.codec.MediaTransformer;
import com.dorvedor.h5.js.JSCallback;
import com.dorvedor.h5.js.Live800JSBridge;
import com.dorvedor.h5.js.Live800PageConnector;
import com.dorvedor.h5.provider.LIVFileProvider;
import com.dorvedor.h5.util.AndroidBug5497Workaround;
import com.dorvedor.h5.util.FileUtil;
import com.dorvedor.h5.util.PermissionsUtil;
import com.dorvedor.h5.util.SBUtil;
import com.dorvedor.h5.view.MyWebView;
import com.dorvedor.h5.view.TranscodeProgressView;
import com.permissionx.guolindev.PermissionX;
import com.tencent.qcloud.tuicore.TUICore;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Live800ChattingActivity1 extends FragmentActivity {

    /**
     * Intent extra keys read in onCreate; a missing extra keeps the matching field's initial
     * value, and a missing orientation falls back to portrait.
     */
    public final static String INTENT_KEY_URL = "url";
    public final static String INTENT_KEY_IS_FULL_SCREEN_ACTIVITY = "isFullScreenActivity";
    public final static String INTENT_KEY_IS_NAV_BAR_ENABLE = "isNavBarEnable";
    public final static String INTENT_KEY_IS_SWITCH_BTN_ENABLE = "isSwitchBtnEnable";
    public final static String INTENT_KEY_NAV_BAR_COLOR = "navBarColor";
    public final static String INTENT_KEY_NAV_BAR_TITLE_COLOR = "navBarTitleColor";
    public final static String INTENT_KEY_SCREEN_ORIENTATION = "screenOrientation";

    /**
     * Capture targets. imageCaptureIntent and videoCaptureIntent set the file and its content Uri
     * just before the chooser starts, and onActivityResult reads them and then resets all four to
     * null.
     */
    private Uri imageCaptureUri;
    private File imageCaptureFile;
    private Uri videoCaptureUri;
    private File videoCaptureFile;


    /**
     * Request code for the chooser launched by openFileChooseProcess; onActivityResult only
     * handles results that carry this code.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 1;
    private static final int RECORD_AUDIO_RESULT_CODE = 2;
    /**
     * Request code for the system camera permission request made when the PermissionX flow is not
     * granted; onRequestPermissionsResult matches on it.
     */
    private static final int CAMERA_RESULT_CODE = 3;
    /**
     * Pending callback for the single-Uri openFileChooser variants. onReceiveValue answers it only
     * when mUploadCallbackAboveL is null, then clears it so it is answered once.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback from onShowFileChooser. onReceiveValue checks it before mUploadMessage,
     * wraps the Uri in a one-element array or passes null, then clears it.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    private PermissionRequest myRequest = null;
    private ViewGroup transcodeProgressLayout;
    private TranscodeProgressView transcodeProgressView;
    private RelativeLayout navigationLayout;
    private ImageView webBackIv;
    private ImageView switchHumanIv;
    private TextView webTitleTv;
    private MyWebView webView;
    /**
     * Layout options below keep these defaults unless onCreate finds the matching intent extra.
     */
    private boolean isFullScreenActivity = false;
    private boolean isNavBarEnable = true;
    private boolean isSwitchBtnEnable = false;
    private int navBarColor = Color.parseColor("#008577");
    private int navBarTitleColor = Color.WHITE;

    /**
     * Created on first use by obtainMediaTransformer, reused for later uploads, and released in
     * onDestroy.
     */
    private MediaTransformer mediaTransformer;
    /**
     * Set true by statuses 1 and 2, and set false by statuses 3 to 5 or by chatClosed;
     * onBackPressed reads it to decide whether leaving needs the close-chat dialog.
     */
    private boolean mIsChatting = false;
    /**
     * Registered with the WebView under the name "Live800PageConnector" in onCreate; the page
     * calls back into the activity through this JSCallback.
     */
    private final Live800PageConnector mLive800PageConnector = new Live800PageConnector(new JSCallback() {
        @Override
        public void changeChatStatus(int status) {
            // The chatting flag and the button visibility are worked out separately from the same
            // status, so one status value updates both.
            refreshChatting(status);
            refreshSwitchButton(status);
        }

        @Override
        public void chatClosed(int code) {
            // Any close code ends the chatting state; the switch button only reappears when it was
            // enabled through the intent.
            mIsChatting = false;
            if (isSwitchBtnEnable) {
                switchHumanIv.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void changeTitle(String title) {
            // With the navigation bar hidden the title view is not visible, so page titles are
            // dropped.
            if (isNavBarEnable) {
                webTitleTv.setText(title);
            }
        }

        // Status values outside 1 to 5 leave mIsChatting unchanged.
        private void refreshChatting(int status) {
            switch (status) {
                case 1:
                case 2:
                    mIsChatting = true;
                    break;
                case 3:
                case 4:
                case 5:
                    mIsChatting = false;
                    break;
            }
        }

        // Status 5 hides the button even though refreshChatting marks it as not chatting; only
        // statuses 3 and 4 show it. Other values leave visibility as it is.
        private void refreshSwitchButton(int status) {
            if (isSwitchBtnEnable) {
                switch (status) {
                    case 1:
                    case 2:
                    case 5:
                        switchHumanIv.setVisibility(View.GONE);
                        break;
                    case 3:
                    case 4:
                        switchHumanIv.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    });

    /**
     * Must run after setContentView, because every lookup searches the inflated activity layout.
     */
    private void initView() {
        navigationLayout = findViewById(R.id.navigation_layout_cl);
        webBackIv = navigationLayout.findViewById(R.id.web_back_iv);
        webTitleTv = navigationLayout.findViewById(R.id.web_title_tv);
        switchHumanIv = navigationLayout.findViewById(R.id.switch_human_manual_iv);
        webView = findViewById(R.id.web_view);

        transcodeProgressLayout = findViewById(R.id.liv_transcode_progress_layout);
        transcodeProgressLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Calls performClick on DOWN and returns true for every event, so the overlay
                // consumes all touches while transcoding is shown.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.performClick();
                }
                // 拦截 DOWN, UP 等触屏事件，防止穿透到 WebView
                return true;
            }
        });
        transcodeProgressView = findViewById(R.id.liv_transcode_progress_view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The URL may be null; the loadUrl call below replaces it with about:blank.
        Intent intent = getIntent();
        String url = intent.getStringExtra(INTENT_KEY_URL);
        isFullScreenActivity = intent.getBooleanExtra(INTENT_KEY_IS_FULL_SCREEN_ACTIVITY, isFullScreenActivity);
        isNavBarEnable = intent.getBooleanExtra(INTENT_KEY_IS_NAV_BAR_ENABLE, isNavBarEnable);
        isSwitchBtnEnable = intent.getBooleanExtra(INTENT_KEY_IS_SWITCH_BTN_ENABLE, isSwitchBtnEnable);
        navBarColor = intent.getIntExtra(INTENT_KEY_NAV_BAR_COLOR, navBarColor);
        navBarTitleColor = intent.getIntExtra(INTENT_KEY_NAV_BAR_TITLE_COLOR, navBarTitleColor);
        // Orientation is applied before the window is configured; the default is portrait.
        setRequestedOrientation(intent.getIntExtra(INTENT_KEY_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));

        // Window features must be requested before setContentView, because Android rejects
        // requestWindowFeature once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (isFullScreenActivity) {
            // The full-screen flag is set before the layout is inflated so the first layout pass
            // already has no status bar.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_live800_chatting);
        initView();

        // Full-screen windows get the resize workaround; otherwise the status bar takes
        // navBarColor so it matches the navigation bar.
        if (isFullScreenActivity) {
            AndroidBug5497Workaround.assistActivity(this);
        } else {
            SBUtil.setStatusBackgroundColor(this, navBarColor);
        }
        // The system navigation bar always gets this fixed color, whatever the intent extras say.
        SBUtil.setNavigationBarColor(this, Color.parseColor("#F5F5F5"));
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // ADJUST_RESIZE shrinks the content when the soft keyboard opens, so the page's input
        // field stays visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Both icons and the title share navBarTitleColor; the title starts with a string resource
        // until the page supplies its own.
        navigationLayout.setBackgroundColor(navBarColor);
        navigationLayout.setVisibility(isNavBarEnable ? View.VISIBLE : View.GONE);
        webBackIv.setColorFilter(navBarTitleColor);
        webTitleTv.setTextColor(navBarTitleColor);
        webTitleTv.setText(R.string.liv_web_title);
        switchHumanIv.setColorFilter(navBarTitleColor);
        switchHumanIv.setVisibility(isSwitchBtnEnable ? View.VISIBLE : View.GONE);

        switchHumanIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bridge carries the switch-to-human request into the current page.
                Live800JSBridge.getInstance().switchToHuman(webView);
            }
        });
        webBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow goes through onBackPressed, so it uses the same history, chatting
                // and finish order as the hardware back key.
                Live800ChattingActivity1.this.onBackPressed();
            }
        });
        // All clients are attached before any page is loaded, so the first navigation already
        // passes through them.
        setWebClient(webView);
        // Remote WebView debugging is enabled only when the app's debuggable flag is set.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // The interface is added before loadUrl so the first page can reach it; onDestroy removes
        // it under the same name.
        webView.addJavascriptInterface(mLive800PageConnector, "Live800PageConnector");
        webView.loadUrl(url == null ? "about:blank" : url);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void requestPermission(FragmentActivity activity, Consumer<Boolean> callback) {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.RECORD_AUDIO);
        PermissionX.init(activity)
                .permissions(permissions)
                .explainReasonBeforeRequest()
                .onExplainRequestReason((scope, deniedList) -> {
                    StringBuilder sb = new StringBuilder();
                    // The explanation text comes from a TUICore-provided object when it is a
                    // non-empty string; a null or empty result falls back to the library's
                    // microphone reason resource.
                    String customPermission = (String) TUICore.createObject("PrivacyPermissionsFactory", "MicrophonePermissions", null);
                    if (!TextUtils.isEmpty(customPermission)) {
                        sb.append(customPermission);
                    } else {
                        sb.append(activity.getApplicationContext().getString(com.pelletra.baselib.R.string.server_permission_mic_reason));
                    }
                    PermissionDialog centerDialog = new PermissionDialog(activity, sb.toString(), deniedList);
                    scope.showRequestReasonDialog(centerDialog);
                })
                .onForwardToSettings((scope, deniedList) -> {
                    StringBuilder sb = new StringBuilder();
                    // The settings dialog is built only when RECORD_AUDIO is among the denied
                    // permissions; with an empty message no dialog is shown.
                    if (deniedList.contains(Manifest.permission.RECORD_AUDIO)) {
                        sb.append(activity.getApplicationContext().getString(com.pelletra.baselib.R.string.server_rtc_permission_microphone));
                    }
                    if (!sb.toString().isEmpty()) {
                        ApplicationInfo applicationInfo = activity.getApplicationInfo();
                        String appName = activity.getApplicationContext().getPackageManager().getApplicationLabel(applicationInfo).toString();
                        // The title resource is formatted with the application label and the
                        // permission description, in that order.
                        String toastStr = activity.getApplicationContext().getString(com.pelletra.baselib.R.string.server_rtc_permission_title, appName, sb);
                        PermissionDialog centerDialog = new PermissionDialog(activity, toastStr, deniedList);
                        scope.showForwardToSettingsDialog(centerDialog);
                    }
                })
                .request((allGranted, grantList, deniedList) -> {
                    // A null callback is allowed and skipped; a checked exception thrown by the
                    // callback is rethrown wrapped in RuntimeException.
                    if (callback != null) {
                        try {
                            callback.accept(allGranted);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void requestCameraPermission(FragmentActivity activity, Consumer<Boolean> callback) {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        PermissionX.init(activity)
                .permissions(permissions)
                .explainReasonBeforeRequest()
                .onExplainRequestReason((scope, deniedList) -> {
                    StringBuilder sb = new StringBuilder();
                    String customPermission = (String) TUICore.createObject("PrivacyPermissionsFactory", "MicrophonePermissions", null);
                    if (!TextUtils.isEmpty(customPermission)) {
                        sb.append(customPermission);
                    } else {
                        sb.append(activity.getApplicationContext().getString(com.pelletra.baselib.R.string.server_permission_camera_reason));
                    }
                    PermissionDialog centerDialog = new PermissionDialog(activity, sb.toString(), deniedList);
                    scope.showRequestReasonDialog(centerDialog);
                })
                .onForwardToSettings((scope, deniedList) -> {
                    StringBuilder sb = new StringBuilder();
                    // As in the microphone flow, an empty message means no settings dialog.
                    if (deniedList.contains(Manifest.permission.CAMERA)) {
                        sb.append(activity.getApplicationContext().getString(com.pelletra.baselib.R.string.server_rtc_permission_camera));
                    }
                    if (!sb.toString().isEmpty()) {
                        ApplicationInfo applicationInfo = activity.getApplicationInfo();
                        String appName = activity.getApplicationContext().getPackageManager().getApplicationLabel(applicationInfo).toString();
                        String toastStr = activity.getApplicationContext().getString(com.pelletra.baselib.R.string.server_rtc_permission_title, appName, sb);
                        PermissionDialog centerDialog = new PermissionDialog(activity, toastStr, deniedList);
                        scope.showForwardToSettingsDialog(centerDialog);
                    }
                })
                .request((allGranted, grantList, deniedList) -> {
                    if (callback != null) {
                        try {
                            callback.accept(allGranted);
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * Installs the navigation, chrome and download handlers on the given WebView; onCreate calls
     * it once before loading the URL.
     */
    private void setWebClient(WebView webView) {
        WebViewClient mWebViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only a non-empty document title replaces the title view, so pages without a
                // title keep the previous text.
                if (!TextUtils.isEmpty(view.getTitle())) {
                    webTitleTv.setText(view.getTitle());
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Each navigation is reloaded in this same WebView and true is returned, so links
                // never leave for an external browser.
                String url = request.getUrl().toString();
                view.loadUrl(url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        };
        webView.setWebViewClient(mWebViewClient);

        WebChromeClient mWebChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {

            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Scans the requested resources; for an audio-capture entry it runs the microphone
                // flow, then grants every resource the page asked for if permission was granted,
                // or denies the whole request.
                myRequest = request;
                String[] permission = request.getResources();
                for (String s : permission) {
                    if ("android.webkit.resource.AUDIO_CAPTURE".equals(s)) {
                        requestPermission(Live800ChattingActivity1.this, new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                if (aBoolean) {
                                    request.grant(request.getResources());
                                } else {
                                    request.deny();
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Serves window.open and target=_blank requests. The new WebView's client starts a
                // fresh instance of this activity for each URL it would load, passing only the url
                // extra, so every other option in that instance uses its default.
                WebView newWebView = new WebView(view.getContext());
                //当loadUrl重定向时，针对新Url
                WebViewClient t = new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        String redirUrl = request.getUrl().toString();
                        Intent intent = new Intent(Live800ChattingActivity1.this, Live800ChattingActivity1.class);
                        intent.putExtra("url", redirUrl);
                        startActivity(intent);
                        return true;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String redirUrl) {
                        Intent intent = new Intent(Live800ChattingActivity1.this, Live800ChattingActivity1.class);
                        intent.putExtra("url", redirUrl);
                        startActivity(intent);
                        return true;
                    }
                };
                newWebView.setWebViewClient(t);
                // The message object carries the WebViewTransport; the new view must be set on it
                // before sendToTarget hands it back to WebView.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }

            // One-argument openFileChooser variant; with no accept type, both images and videos
            // are offered.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                openFileChooseProcessWithPermission(true, true);
            }

            private boolean isVideoSupportSelect(String acceptType) {
                return TextUtils.isEmpty(acceptType) ? false : acceptType.toLowerCase().contains("video/");
            }

            // The accept type picks exactly one media kind: videos when it mentions video, images
            // otherwise.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                boolean isVideo = isVideoSupportSelect(acceptType);
                openFileChooseProcessWithPermission(!isVideo, isVideo);
            }

            // The capture argument is not read; selection follows acceptType only, as in the
            // two-argument variant.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

                mUploadMessage = uploadMsg;
                boolean isVideo = isVideoSupportSelect(acceptType);
                openFileChooseProcessWithPermission(!isVideo, isVideo);
            }

            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                mUploadCallbackAboveL = filePathCallback;
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                boolean isVideo = false;
                if (acceptTypes != null) {
                    for (String type : acceptTypes) {
                        isVideo = isVideoSupportSelect(type);
                        if (isVideo) {
                            break;
                        }
                    }
                }
                openFileChooseProcessWithPermission(!isVideo, isVideo);
                // Returning true tells WebView this handler will answer filePathCallback, which
                // happens later through onReceiveValue.
                return true;
            }
        };
        webView.setWebChromeClient(mWebChromeClient);

        DownloadListener downloadListener = new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not saved by the WebView; the URL is handed to whichever app
                // handles ACTION_VIEW for it.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        };
        webView.setDownloadListener(downloadListener);
    }

    /**
     * These keep the chooser's media choice across the system camera permission dialog so
     * onRequestPermissionsResult can reopen the chooser with the same options.
     */
    private boolean imageEnable = false;
    private boolean videoEnable = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The chooser opens whatever the user answered; the permission state only decides whether
        // capture intents are added.
        if (requestCode == CAMERA_RESULT_CODE) {
            boolean hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            openFileChooseProcess(hasCameraPermission, imageEnable, videoEnable);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Checks the capture files first: a file that exists but is empty is deleted, and a
        // non-empty one becomes the candidate. If both image and video are non-empty, the video
        // wins.
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            Uri imageUri = null;
            File imageFile = null;
            if (imageCaptureFile != null && imageCaptureFile.exists()) {
                if (imageCaptureFile.length() > 0) {
                    imageUri = imageCaptureUri;
                    imageFile = imageCaptureFile;
                } else {
                    FileUtil.deleteFile(imageCaptureFile);
                }
            }

            // A non-empty captured video takes precedence over a captured image
            if (videoCaptureFile != null && videoCaptureFile.exists()) {
                if (videoCaptureFile.length() > 0) {
                    imageUri = videoCaptureUri;
                    imageFile = videoCaptureFile;
                } else {
                    FileUtil.deleteFile(videoCaptureFile);
                }
            }

            if (resultCode == Activity.RESULT_OK) {
                if (mUploadCallbackAboveL != null) {
                    // A result with no data Uri and no ClipData, while a capture file holds
                    // content, is treated as a camera capture; otherwise the picked documents are
                    // read from the intent.
                    if ((intent == null || (intent.getData() == null && intent.getClipData() == null)) && imageFile != null) {
                        processReceiveValue(imageUri);
                    } else {
                        onActivityResultAboveL(requestCode, resultCode, intent);
                    }
                } else if (mUploadMessage != null) {
                    // Single-Uri path: uses the intent's data when an intent is present, even if
                    // that data is null, and uses the capture Uri only when no intent came back.
                    Uri uri = intent != null ? intent.getData() : imageUri;
                    processReceiveValue(uri);
                }
            } else {
                // Cancelled or failed: the page gets a null answer, so its file input is released,
                // and both capture files are deleted.
                processReceiveValue(null);
                FileUtil.deleteFile(imageCaptureFile);
                FileUtil.deleteFile(videoCaptureFile);
            }

            // Reset after every chooser result so a later upload cannot pick up an earlier
            // capture.
            imageCaptureUri = null;
            imageCaptureFile = null;
            videoCaptureUri = null;
            videoCaptureFile = null;
        }
    }

    /**
     * If CAMERA is declared in the manifest, it is asked for through PermissionX first. When
     * granted, the grant is rechecked and the chooser opens; when not granted, the media flags are
     * saved and a plain system request follows. Without the manifest entry, the chooser opens with
     * capture intents offered.
     */
    private void openFileChooseProcessWithPermission(boolean imageEnable, boolean videoEnable) {
        if (PermissionsUtil.isPermissionExistsInManifest(this, Manifest.permission.CAMERA)) {
            requestCameraPermission(this, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (aBoolean) {
                        boolean hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                        openFileChooseProcess(hasCameraPermission, imageEnable, videoEnable);
                    } else {
                        Live800ChattingActivity1.this.imageEnable = imageEnable;
                        Live800ChattingActivity1.this.videoEnable = videoEnable;
                        Live800ChattingActivity1.this.requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_RESULT_CODE);
                    }
                }
            });
        } else {
            openFileChooseProcess(true, imageEnable, videoEnable);
        }
    }

    private void openFileChooseProcess(boolean hasCameraPermission, boolean imageEnable, boolean videoEnable) {
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From Android 11 (R) onward the intent also carries FLAG_GRANT_READ_URI_PERMISSION.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        i.addCategory(Intent.CATEGORY_OPENABLE);
        if (imageEnable && videoEnable) {
            i.setType("*/*");
        } else {
            if (imageEnable) i.setType("image/*");
            if (videoEnable) i.setType("video/*");
        }
        // Capture intents are added as extra initial entries in the chooser, so the user can pick
        // an existing file or record a new one from the same screen.
        Intent chooserIntent = Intent.createChooser(i, "File Chooser");
        if (hasCameraPermission) {
            List<Intent> intents = new ArrayList<>();
            if (imageEnable) {
                Intent imageCaptureIntent = imageCaptureIntent();
                if (imageCaptureIntent != null) {
                    intents.add(imageCaptureIntent);
                }
            }
            if (videoEnable) {
                Intent videoCaptureIntent = videoCaptureIntent();
                if (videoCaptureIntent != null) {
                    intents.add(videoCaptureIntent);
                }
            }
            // EXTRA_INITIAL_INTENTS is only added when at least one capture intent could be built.
            if (intents.size() > 0) {
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Intent[0]));
            }
        }
        startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE);
    }

    /**
     * Creates a JPEG temp file and returns null when that fails, so the chooser leaves out image
     * capture. On success the camera app is told to write into the file through a LIVFileProvider
     * content Uri.
     */
    private Intent imageCaptureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imageCaptureFile = FileUtil.createImageTempFile(getApplicationContext(), FileUtil.getJpgMimeType());
        if (imageCaptureFile == null) {
            return null;
        }
        imageCaptureUri = LIVFileProvider.getUriForFile(this, imageCaptureFile);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageCaptureUri);
        return takePictureIntent;
    }

    /**
     * Video counterpart of imageCaptureIntent. onActivityResult decides whether a capture happened
     * by checking this file's length.
     */
    private Intent videoCaptureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        videoCaptureFile = FileUtil.createVideoTempFile(getApplicationContext());
        if (videoCaptureFile == null) {
            return null;
        }
        videoCaptureUri = LIVFileProvider.getUriForFile(this, videoCaptureFile);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoCaptureUri);
        return takePictureIntent;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || mUploadCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;

        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        Uri result = results == null || results.length == 0 ? null : results[0];
        processReceiveValue(result);
    }

    /**
     * Hands one Uri (or null) to whichever callback is pending; if neither is pending, nothing is
     * called.
     */
    private void onReceiveValue(Uri value) {
        if (mUploadCallbackAboveL != null) {
            mUploadCallbackAboveL.onReceiveValue(value == null ? null : new Uri[]{value});
            mUploadCallbackAboveL = null;
        } else if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(value);
            mUploadMessage = null;
        }
    }

    /**
     * Built on first call with the image transcoder, video transcoder and executor taken from
     * Live800Lib1.current, then cached for this activity.
     */
    private MediaTransformer obtainMediaTransformer() {
        if (mediaTransformer == null) {
            mediaTransformer = new MediaTransformer(
                    Live800Lib1.current.getImageTranscoder(),
                    Live800Lib1.current.getVideoTranscoder(),
                    Live800Lib1.current.getExecutorService());
        }
        return mediaTransformer;
    }

    /**
     * A null value goes straight to the page. Otherwise the media is transformed while the overlay
     * shows progress, starting at -1. On completion the transformed Uri is delivered; on error the
     * original Uri is delivered, so the page always gets an answer. The overlay is hidden in both
     * cases.
     */
    private void processReceiveValue(Uri value) {
        if (value == null) {
            onReceiveValue(null);
            return;
        }
        obtainMediaTransformer().transformMedia(getApplicationContext(), value, new MediaTransformer.TransformationListener() {
            @Override
            public void onStarted() {
                transcodeProgressLayout.setVisibility(View.VISIBLE);
                transcodeProgressView.setProgress(-1);
            }

            @Override
            public void onProgress(float progress) {
                transcodeProgressView.setProgress(progress);
            }

            @Override
            public void onCompleted(Uri uri) {
                onReceiveValue(uri);
                transcodeProgressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError(String error, Throwable e) {
                onReceiveValue(value);
                transcodeProgressLayout.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else if (mIsChatting) {
            Live800JSBridge.getInstance().showCloseChatDialog(webView);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent and its JavaScript interface removed before
        // destroy is called. The temp cache files are then cleared, and the transformer released,
        // before super.onDestroy.
        ViewParent parent = webView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView.removeJavascriptInterface("Live800PageConnector");
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        // Clear self cache files
        FileUtil.clearCacheFiles(getApplicationContext());
        if (mediaTransformer != null) {
            mediaTransformer.release();
            mediaTransformer = null;
        }
        super.onDestroy();
    }
}
