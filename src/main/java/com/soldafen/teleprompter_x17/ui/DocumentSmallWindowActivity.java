/*
 * Shows one document's text, up to 2000 characters, in a draggable and resizable box, so the user
 * can pick the box's size and place before playback. On resume the box and the rlSpot view are
 * sized to default fractions of the screen, or placed at edges saved in preferences. Confirming
 * sends the box's current edges, the document and a flag to DocumentPlayActivity and closes this
 * screen. A bottom navigation bar inset is passed to the box so it can allow for the bar.
 */
package com.soldafen.teleprompter_x17.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.blankj.utilcode.util.FileIOUtils;
import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.custom.Document;
import com.soldafen.teleprompter_x17.utils.FileParser;
import com.soldafen.teleprompter_x17.utils.SharedPreferencesUtils;
import com.soldafen.teleprompter_x17.view.DragScaleView;

import java.io.File;

public class DocumentSmallWindowActivity extends BaseActivity {
    private static final String TAG = "DocumentSmallWindowActi";
    private RelativeLayout rlTotal;
    private RelativeLayout rlSpot;
    private DragScaleView dragScaleView;
    private TextView tvCancel;
    private TextView tvConfirmAdjustment;
    /**
     * This starts empty so getContent's length check works when no file type matches.
     */
    private String strContent = "";
    private Document document;
    private Handler handler = new Handler(Looper.getMainLooper());
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_small_window);
        initView();
        ViewCompat.setOnApplyWindowInsetsListener(rlTotal, new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                Insets navigationBarInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
                Log.e(TAG, "onApplyWindowInsets: navBarInsets--left--top--right--bottom==>"+navigationBarInsets.left+","+navigationBarInsets.top+","+navigationBarInsets.right+","+navigationBarInsets.bottom );
                // Only a bottom inset above zero is passed on. A bar on the side, or no bar,
                // leaves the box unchanged.
                if (navigationBarInsets.bottom > 0){
                    dragScaleView.setNavBar(true,navigationBarInsets.bottom);
                }
                return insets;
            }
        });
        document = (Document) getIntent().getSerializableExtra("intent_document");
        // Without a document the text is never set, but the box and buttons still work.
        if (document == null){
            return;
        }
        getContent();
        dragScaleView.setText(strContent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Four zero edges mean no saved position, because the defaults for missing keys are 0.
        int left = SharedPreferencesUtils.getInt("teleprompter_x17", "message_drag_scale_view_left", 0);
        int top = SharedPreferencesUtils.getInt("teleprompter_x17", "message_drag_scale_view_top", 0);
        int right = SharedPreferencesUtils.getInt("teleprompter_x17", "message_drag_scale_view_right", 0);
        int bottom = SharedPreferencesUtils.getInt("teleprompter_x17", "message_drag_scale_view_bottom", 0);
        if (left==0 && top==0 && right==0 && bottom==0){//没有缓存位置，初始化大小
            initViewParams(dragScaleView);
            initViewParams(rlSpot);
        } else {//需要根据缓存处理，上一次拖动后的位置，直接放置在上一次的位置即可
            // The saved edges are applied 100 ms later through the main-looper handler, after this
            // resume pass, and the same margins are used for both views.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setViewParams(dragScaleView,left,top,right,bottom);
                    setViewParams(rlSpot,left,top,right,bottom);
                }
            },100);
        }
    }
    /**
     * 初始化当前的小窗模式的大小
     * 宽度2/3屏幕，高度4/5屏幕
     */
    private void initViewParams(View view){
        // The existing params are cast to RelativeLayout's type, so both views must sit in a
        // RelativeLayout. Integer math multiplies before dividing: a 1080 x 2340 screen gives 720
        // x 1872.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = dragScaleView.screenWidth * 2/3;
        layoutParams.height = dragScaleView.screenHeight * 4/5;
        view.setLayoutParams(layoutParams);
    }
    private void initView() {
        rlTotal = findViewById(R.id.rl_total);
        rlSpot = findViewById(R.id.rl_spot);
        dragScaleView = findViewById(R.id.drag_scale_view);
        dragScaleView.setOnMotionEventListener(new DragScaleView.OnMotionEventListener(){
            @Override
            public void eventDown(int event) {
                // The first touch on the box hides rlSpot for the rest of this screen's life.
                rlSpot.setVisibility(View.GONE);
            }

            @Override
            public void eventUp() {
            }
        });
        tvCancel = findViewById(R.id.tv_cancel);
        tvConfirmAdjustment = findViewById(R.id.tv_confirm_adjustment);
        tvCancel.setOnClickListener((v)->finish());
        tvConfirmAdjustment.setOnClickListener((v)->{
            // These are the box's edges inside its parent at the moment of confirming, in left,
            // top, right, bottom order.
            int[] viewPositions = new int[]{
                    dragScaleView.getLeft(), dragScaleView.getTop(),
                    dragScaleView.getRight(), dragScaleView.getBottom()};
            Intent documentPlayIntent = new Intent(this, DocumentPlayActivity.class);
            documentPlayIntent.putExtra("intent_from_document_small_window",true);
            documentPlayIntent.putExtra("intent_document",document);
            documentPlayIntent.putExtra("intent_view_positions",viewPositions);
            startActivity(documentPlayIntent);
            // Finishing means Back from playback does not come back to this chooser.
            finish();
        });
    }

    /**
     * 按缓存的位置设置控件边距
     */
    private void setViewParams(View view,int left,int top,int right,int bottom){
        // The all-zero check repeats onResume's test, so an unsaved position never sets margins.
        if (!(left==0 && top==0 && right==0 && bottom==0)){
            // The params are built new as MATCH_PARENT plus margins, replacing whatever params the
            // view had. Saved edges of 100 and 800 on a 1080-wide screen give a left margin of
            // 100, a right margin of 280 and a width of 700.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(left,top,dragScaleView.screenWidth-right,dragScaleView.screenHeight -bottom);
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * 根据路径拼接文件内容
     */
    private void getContent() {
        File oldDocument = new File(document.getFilePath());
        String strOldName = oldDocument.getName();
        // A name with no dot has no suffix, so no branch below reads it and nothing is shown.
        int index = strOldName.lastIndexOf(".");
        if (index == -1) {
            index = strOldName.length();
        }
        // The suffix is lowercased, so "Notes.TXT" is read as ".txt".
        String suffix = oldDocument.getName().substring(index).toLowerCase();
        if (suffix.equals(".txt")) {
            String encode = FileParser.getTextFileCharset(document.getFilePath());
            String fileContent = FileIOUtils.readFile2String(document.getFilePath(),encode);
            // The text shown is the file name without its suffix, a newline, then the file's text
            // read with the charset FileParser reports.
            strContent = strOldName.substring(0,index) + "\n" + fileContent;
        } else if (suffix.equals(".doc")) {
            String fileContent = FileParser.readStringFromDoc(document.getFilePath());
            strContent = strOldName.substring(0,index) + "\n" + fileContent;
        } else if (suffix.equals(".docx")) {
            //暂不解析docx
        }
        if (strContent.length() == 0){
            return;
        }
        // Text longer than 2000 characters is cut to its first 2000, so a 2500-character result
        // keeps characters 0 to 1999.
        if (strContent.length() > 0 && strContent.length() > 2000) {
            strContent = strContent.substring(0,2000);
        }
    }
}
