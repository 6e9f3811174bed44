/*
 * Hosts a web chat page in a WebView styled from intent extras, and connects the page's events,
 * file uploads and microphone requests to the platform. A connector object exposed to the page's
 * JavaScript reports chat status, chat closing and title changes; these update mIsChatting, the
 * title and the switch button, and the back button reads mIsChatting. File uploads go from the
 * chrome client's chooser callbacks through a camera permission check and a system chooser with
 * optional capture intents, then into onActivityResult and processReceiveValue. The chosen media
 * is run through a MediaTransformer built from Live800Lib.current before it reaches whichever
 * upload callback is pending.
 */
package com.dorvedor.h5;

import android.Manifest;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Live800ChattingActivity extends Activity {
    public static final String INTENT_KEY_URL = "url";
    public static final String INTENT_KEY_IS_FULL_SCREEN_ACTIVITY = "isFullScreenActivity";
    public static final String INTENT_KEY_IS_NAV_BAR_ENABLE = "isNavBarEnable";
    public static final String INTENT_KEY_IS_SWITCH_BTN_ENABLE = "isSwitchBtnEnable";
    public static final String INTENT_KEY_NAV_BAR_COLOR = "navBarColor";
    public static final String INTENT_KEY_NAV_BAR_TITLE_COLOR = "navBarTitleColor";
    public static final String INTENT_KEY_SCREEN_ORIENTATION = "screenOrientation";
    /**
     * Request codes that onActivityResult and onRequestPermissionsResult dispatch on: one for
     * startActivityForResult and two for requestPermissions.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 1;
    private static final int RECORD_AUDIO_RESULT_CODE = 2;
    private static final int CAMERA_RESULT_CODE = 3;
    private MediaTransformer mediaTransformer;
    /**
     * Latest WebView permission request, kept so onRequestPermissionsResult can grant or deny it
     * after the system dialog; a newer request replaces it.
     */
    private PermissionRequest myRequest = null;
    private RelativeLayout navigationLayout;
    private ImageView webBackIv, switchHumanIv;
    private TextView webTitleTv;
    private MyWebView webView;
    /**
     * Pending upload callbacks; onReceiveValue serves the array form first, delivers once and then
     * clears the field, so a later result is dropped.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Set while building capture intents, checked in onActivityResult to tell a real capture from
     * an empty file, then reset to null there.
     */
    private Uri imageCaptureUri, videoCaptureUri;
    private File imageCaptureFile, videoCaptureFile;
    private boolean isFullScreenActivity = false;
    private boolean isNavBarEnable = true;
    private boolean isSwitchBtnEnable = false;
    private int navBarColor = Color.parseColor("#008577");
    private int navBarTitleColor = Color.WHITE;
    /**
     * True while the page reports status 1 or 2; cleared by statuses 3 to 5 and by chatClosed, and
     * read by onBackPressed.
     */
    private boolean mIsChatting = false;
    private ViewGroup transcodeProgressLayout;
    private TranscodeProgressView transcodeProgressView;
    private final Live800PageConnector mLive800PageConnector = new Live800PageConnector(new JSCallback() {
        @Override
        public void changeChatStatus(int newStatus) {
            // Status mapping, traced: 1 or 2 sets chatting and hides the button; 3 or 4 clears
            // chatting and shows the button; 5 clears chatting but hides the button; any other
            // value changes neither.
            refreshChatting(newStatus);
            refreshSwitchButton(newStatus);
        }

        @Override
        public void chatClosed(int reason) {
            // The reason argument is ignored; any close reshows the switch button when it is
            // enabled.
            mIsChatting = false;
            if (isSwitchBtnEnable) {
                switchHumanIv.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void changeTitle(String newTitle) {
            // When the bar is hidden the new title is discarded rather than stored for later.
            if (isNavBarEnable) {
                webTitleTv.setText(newTitle);
            }
        }

        private void refreshChatting(int newStatus) {
            switch (newStatus) {
                case 3:
                case 4:
                case 5:
                    mIsChatting = false;
                    break;
                case 1:
                case 2:
                    mIsChatting = true;
                    break;
            }
        }

        private void refreshSwitchButton(int newStatus) {
            // With the button disabled it stays GONE, as onCreate set it, whatever the status.
            if (!isSwitchBtnEnable) {
                return;
            }
            switch (newStatus) {
                case 3:
                case 4:
                    switchHumanIv.setVisibility(View.VISIBLE);
                    break;
                case 1:
                case 2:
                case 5:
                    switchHumanIv.setVisibility(View.GONE);
                    break;
            }
        }
    });
    /**
     * Remember which media kinds the chooser wanted across the camera permission dialog, so
     * onRequestPermissionsResult can reopen it with the same kinds.
     */
    private boolean imageEnable = false;
    private boolean videoEnable = false;

    /**
     * Must run after setContentView; the three bar views are looked up inside navigationLayout, so
     * that layout must contain them.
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
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consumes every touch on the progress overlay so it does not reach the views
                // behind while transcoding; calling performClick on ACTION_DOWN keeps click
                // handling consistent for accessibility.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    view.performClick();
                }
                return true;
            }
        });
        transcodeProgressView = findViewById(R.id.liv_transcode_progress_view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each extra falls back to the field's initial value, so an intent with only a URL gets a
        // visible bar, no switch button and portrait orientation.
        Intent intent = getIntent();
        String url = intent.getStringExtra(INTENT_KEY_URL);
        isFullScreenActivity = intent.getBooleanExtra(INTENT_KEY_IS_FULL_SCREEN_ACTIVITY, isFullScreenActivity);
        isNavBarEnable = intent.getBooleanExtra(INTENT_KEY_IS_NAV_BAR_ENABLE, isNavBarEnable);
        isSwitchBtnEnable = intent.getBooleanExtra(INTENT_KEY_IS_SWITCH_BTN_ENABLE, isSwitchBtnEnable);
        navBarColor = intent.getIntExtra(INTENT_KEY_NAV_BAR_COLOR, navBarColor);
        navBarTitleColor = intent.getIntExtra(INTENT_KEY_NAV_BAR_TITLE_COLOR, navBarTitleColor);
        setRequestedOrientation(intent.getIntExtra(INTENT_KEY_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题
        if (isFullScreenActivity) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_live800_chatting);
        initView();
        // Full screen uses the workaround helper for resizing under the keyboard; otherwise the
        // status bar takes the bar colour.
        if (isFullScreenActivity) {
            AndroidBug5497Workaround.assistActivity(this);
        } else {
            SBUtil.setStatusBackgroundColor(this, navBarColor);
        }
        SBUtil.setNavigationBarColor(this, Color.parseColor("#F5F5F5"));
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        navigationLayout.setBackgroundColor(navBarColor);
        navigationLayout.setVisibility(isNavBarEnable ? View.VISIBLE : View.GONE);
        webBackIv.setColorFilter(navBarTitleColor);
        webTitleTv.setTextColor(navBarTitleColor);
        webTitleTv.setText(R.string.liv_web_title);
        switchHumanIv.setColorFilter(navBarTitleColor);
        switchHumanIv.setVisibility(isSwitchBtnEnable ? View.VISIBLE : View.GONE);
        switchHumanIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the loaded page, through the bridge, to switch to a human agent; the page's
                // answer arrives later through changeChatStatus.
                Live800JSBridge.getInstance().switchToHuman(webView);
            }
        });
        webBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Clients and the page interface are installed before loadUrl so the page can reach the
        // connector from its first load; a missing URL loads a blank page.
        setWebClient(webView);
        // Remote debugging of the WebView is on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        webView.addJavascriptInterface(mLive800PageConnector, "Live800PageConnector");
        webView.loadUrl(url == null ? "about:blank" : url);
    }

    private void setWebClient(WebView webView) {
        // Both overloads load the URL in this same WebView and return true, so links never leave
        // it for another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Only an audio capture resource starts askForPermission; a request without it is
                // stored but neither granted nor denied here.
                myRequest = request;
                for (String permission : request.getResources()) {
                    if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(permission)) {
                        // 申请系统权限
                        askForPermission(request.getOrigin().toString(), Manifest.permission.RECORD_AUDIO, request, RECORD_AUDIO_RESULT_CODE);
                    }
                }
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The popup gets a new WebView that is handed back through the transport message;
                // its first navigation opens a new instance of this activity with only the URL
                // extra, so that screen uses the default styling.
                WebView newWebView = new WebView(view.getContext());
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        String url = request.getUrl().toString();
                        Intent intent = new Intent(Live800ChattingActivity.this, Live800ChattingActivity.class);
                        intent.putExtra(Live800ChattingActivity.INTENT_KEY_URL, url);
                        startActivity(intent);
                        return true;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Intent intent = new Intent(Live800ChattingActivity.this, Live800ChattingActivity.class);
                        intent.putExtra(Live800ChattingActivity.INTENT_KEY_URL, url);
                        startActivity(intent);
                        return true;
                    }
                });
                WebView.WebViewTransport webViewTransport = (WebView.WebViewTransport) resultMsg.obj;
                webViewTransport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }

            //The undocumented magic method override
            //Eclipse will swear at you if you try to put @Override here
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                // Without an accept type both images and videos are offered.
                mUploadMessage = uploadMsg;
                openFileChooseProcessWithPermission(true, true);
            }

            private boolean isVideoSupportSelect(String acceptType) {
                if (TextUtils.isEmpty(acceptType)) {
                    return false;
                }
                return acceptType.toLowerCase().contains("video/");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                boolean videoEnable = isVideoSupportSelect(acceptType);
                openFileChooseProcessWithPermission(!videoEnable, videoEnable);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                boolean videoEnable = isVideoSupportSelect(acceptType);
                openFileChooseProcessWithPermission(!videoEnable, videoEnable);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                mUploadCallbackAboveL = filePathCallback;
                boolean videoEnable = false;
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                if (acceptTypes != null) {
                    for (String acceptType : acceptTypes) {
                        videoEnable = isVideoSupportSelect(acceptType);
                        if (videoEnable) {
                            break;
                        }
                    }
                }
                openFileChooseProcessWithPermission(!videoEnable, videoEnable);
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are handed to whatever app handles the URL with ACTION_VIEW instead of
                // being saved here.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
    }

    /**
     * 动态申请权限
     *
     * @param origin      origin
     * @param permission  permission
     * @param request     request
     * @param resultCode  resultCode
     */
    public void askForPermission(String origin, String permission, PermissionRequest request, int resultCode) {
        // Already granted grants every requested resource at once; if the platform says to show a
        // rationale the request is denied without asking; otherwise the system dialog runs and
        // onRequestPermissionsResult settles it. The origin argument is unused.
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(permission)) {
                request.deny();
            } else {
                requestPermissions(new String[]{permission}, resultCode);
            }
        } else {
            request.grant(request.getResources());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == RECORD_AUDIO_RESULT_CODE) {
            // 申请系统权限回调
            PermissionRequest request = myRequest;
            if (request != null) {
                // Only the first grant result is checked, matching the single permission that was
                // requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 同意录音权限申请
                    request.grant(request.getResources());
                } else {
                    // 拒绝录音权限申请
                    request.deny();
                }
            }
        } else if (requestCode == CAMERA_RESULT_CODE) {
            // The chooser is reopened with the remembered kinds whatever the answer; capture
            // intents are added only if the camera was granted, so a denial still allows picking
            // existing files.
            openFileChooseProcess(checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED, imageEnable, videoEnable);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            Uri result = null;
            File file = null;
            // 拍照、摄像场景兼容处理：取消拍照、摄像时会返回完成，但事实上是没有拍照、摄像成功，因此需要删除空文件且不返回（返回空数据）
            if (this.imageCaptureFile != null && this.imageCaptureFile.exists()) {
                if (this.imageCaptureFile.length() > 0) {
                    result = this.imageCaptureUri;
                    file = this.imageCaptureFile;
                } else {
                    FileUtil.deleteFile(this.imageCaptureFile);
                }
            }
            if (this.videoCaptureFile != null && this.videoCaptureFile.exists()) {
                if (this.videoCaptureFile.length() > 0) {
                    result = this.videoCaptureUri;
                    file = this.videoCaptureFile;
                } else {
                    FileUtil.deleteFile(this.videoCaptureFile);
                }
            }
            if (resultCode == Activity.RESULT_OK) {
                if (this.mUploadCallbackAboveL != null) {
                    // A non-empty capture with no data or clip data in the intent means the camera
                    // was used; otherwise the picked document is read by onActivityResultAboveL.
                    if (file != null && (intent == null || (intent.getData() == null && intent.getClipData() == null))) {
                        processReceiveValue(result);
                    } else {
                        onActivityResultAboveL(requestCode, resultCode, intent);
                    }
                } else if (this.mUploadMessage != null) {
                    // On the single-URI path a data URI in the intent takes priority over any
                    // captured file.
                    result = intent == null || intent.getData() == null ? result : intent.getData();
                    processReceiveValue(result);
                }
            } else {
                // Cancel or failure delivers null so the page's file input is released, then both
                // temp files are deleted.
                processReceiveValue(null);
                FileUtil.deleteFile(this.imageCaptureFile);
                FileUtil.deleteFile(this.videoCaptureFile);
            }
            // Cleared so the next chooser round starts with no leftover capture.
            this.imageCaptureUri = null;
            this.imageCaptureFile = null;
            this.videoCaptureUri = null;
            this.videoCaptureFile = null;
        }
    }

    private void openFileChooseProcessWithPermission(boolean imageEnable, boolean videoEnable) {
        // If the manifest declares no CAMERA permission there is no runtime request and the
        // chooser opens at once with capture included.
        if (PermissionsUtil.isPermissionExistsInManifest(this, Manifest.permission.CAMERA)) {
            if (PermissionsUtil.isCameraPermissionGranted(this)) {
                openFileChooseProcess(true, imageEnable, videoEnable);
            } else {
                this.imageEnable = imageEnable;
                this.videoEnable = videoEnable;
                requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_RESULT_CODE);
            }
        } else {
            openFileChooseProcess(true, imageEnable, videoEnable);
        }
    }

    private void openFileChooseProcess(boolean capture, boolean imageEnable, boolean videoEnable) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (imageEnable && videoEnable) {
            intent.setType("*/*");
        } else {
            if (imageEnable) {
                intent.setType("image/*");
            }
            if (videoEnable) {
                intent.setType("video/*");
            }
        }
        Intent chooserIntent = Intent.createChooser(intent, "File Chooser");
        // Capture intents go in EXTRA_INITIAL_INTENTS so camera options appear next to the
        // document picker; if no temp file could be created that option is just left out.
        if (capture) {
            List<Intent> intentList = new ArrayList<>();
            if (imageEnable) {
                Intent captureIntent = imageCaptureIntent();
                if (captureIntent != null) {
                    intentList.add(captureIntent);
                }
            }
            if (videoEnable) {
                Intent captureIntent = videoCaptureIntent();
                if (captureIntent != null) {
                    intentList.add(captureIntent);
                }
            }
            if (intentList.size() > 0) {
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Intent[0]));
            }
        }
        startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE);
    }

    private Intent imageCaptureIntent() {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The field is overwritten even when creation fails, so a failed attempt leaves it null
        // and onActivityResult skips it.
        imageCaptureFile = FileUtil.createImageTempFile(getApplicationContext(), FileUtil.getJpgMimeType());
        if (imageCaptureFile == null) {
            return null;
        }
        // The provider URI is given as EXTRA_OUTPUT so the camera app writes straight into the
        // temp file.
        this.imageCaptureUri = LIVFileProvider.getUriForFile(this, imageCaptureFile);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, this.imageCaptureUri);
        return captureIntent;
    }

    private Intent videoCaptureIntent() {
        Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        this.videoCaptureFile = FileUtil.createVideoTempFile(getApplicationContext());
        if (this.videoCaptureFile == null) {
            return null;
        }
        this.videoCaptureUri = LIVFileProvider.getUriForFile(this, videoCaptureFile);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, this.videoCaptureUri);
        return captureIntent;
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || mUploadCallbackAboveL == null) {
            return;
        }
        // Only the first URI is delivered; when the intent has both, the single data string
        // replaces the clip list. For example, a clip of three items and no data string still
        // delivers only the first item.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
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
        processReceiveValue(results == null || results.length == 0 ? null : results[0]);
    }

    private void onReceiveValue(Uri result) {
        if (mUploadCallbackAboveL != null) {
            // A null result becomes a null array, which the WebView treats as no file chosen.
            mUploadCallbackAboveL.onReceiveValue(result == null ? null : new Uri[]{result});
            mUploadCallbackAboveL = null;
        } else if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }

    private MediaTransformer obtainMediaTransformer() {
        // Created lazily on the first upload from the transcoders and executor on
        // Live800Lib.current, reused after that, and released in onDestroy.
        if (mediaTransformer == null) {
            mediaTransformer = new MediaTransformer(Live800Lib.current.getImageTranscoder(), Live800Lib.current.getVideoTranscoder(),
                    Live800Lib.current.getExecutorService());
        }
        return mediaTransformer;
    }

    private void processReceiveValue(Uri result) {
        // Null skips transformation and goes straight to the pending callback.
        if (result == null) {
            onReceiveValue(null);
        } else {
            obtainMediaTransformer().transformMedia(getApplicationContext(), result, new MediaTransformer.TransformationListener() {
                @Override
                public void onStarted() {
                    transcodeProgressLayout.setVisibility(View.VISIBLE);
                    // A progress of -1 is passed until the first real progress value arrives.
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
                public void onError(String errorMsg, Throwable error) {
                    // On failure the original untransformed URI is delivered, so the upload still
                    // goes ahead.
                    onReceiveValue(result);
                    transcodeProgressLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Web history is popped first; at the start of history an active chat makes the page show
        // its close dialog instead of finishing.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if (mIsChatting) {
                Live800JSBridge.getInstance().showCloseChatDialog(webView);
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent before destroy, and the other resources are
        // released before super.onDestroy.
        ViewParent v = webView.getParent();
        if (v != null) {
            ((ViewGroup) v).removeView(webView);
        }

        webView.removeJavascriptInterface("Live800PageConnector");
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        // Removes cached files through FileUtil when the activity ends.
        FileUtil.clearCacheFiles(this.getApplicationContext());
        if (mediaTransformer != null) {
            mediaTransformer.release();
            mediaTransformer = null;
        }
        super.onDestroy();
    }
}
