/*
 * Shows the text of one law as HTML in a WebView, read from the asset noidungluat.txt, and
 * highlights the article name passed in the launching intent once the page has loaded. A text box
 * and two buttons search the page and step through the matches, and two more buttons change the
 * text zoom in steps of 10. An IronSource banner is created, added to a container and loaded.
 * onCreate must fill data before handing it to the WebView, and the banner is destroyed both on
 * back and on destroy.
 */
package com.zalledex.luat_kinh_doanh_bat_dong_san;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Noi_dung_luat extends AppCompatActivity{

    /**
     * Holds the whole asset as one HTML string; lines are appended with no separator, so the
     * file's line breaks are dropped and the end of one line touches the start of the next.
     */
    StringBuilder data;

    Button Btn_tien_noidung, Btn_lui_noidung, Btn_chutang_noidung, Btn_chugiam_noidung;
    EditText Edt_tim_noidung;
    WebView Webview_noidung;
    WebSettings webSettings;

    IronSourceBannerLayout banner;

    Boolean ngonngu;

    /**
     * Text zoom in percent for the WebView; starts at 100 and the two size buttons keep it between
     * 10 and 250.
     */
    int cochu = 100;

    String tendieu, tenluat, tenmuc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noi_dung_luat);

        //nhận tên điều luật
        Intent intent = getIntent();
        //biết ngôn ngữ
        tendieu = intent.getStringExtra("dieuluat");
        tenluat = intent.getStringExtra("tenluat");
        tenmuc = intent.getStringExtra("tenmuc");
        ngonngu = intent.getBooleanExtra("ngonngu",true);

        // Must exist before Docthongtinfile runs, since that method appends to it.
        data = new StringBuilder();
        Btn_chutang_noidung = findViewById(R.id.Btn_chutang_noidung);
        Btn_chugiam_noidung = findViewById(R.id.Btn_chugiam_noidung);

        // The asset is read before loadDataWithBaseURL below, which sends whatever data holds at
        // that moment; if the file cannot be opened, data stays empty and an empty page loads.
        Docthongtinfile("noidungluat.txt");
        Webview_noidung = findViewById(R.id.Webview_noidung);
        Webview_noidung.getSettings().setJavaScriptEnabled(true); //lệnh xử lý javascript

        webSettings = Webview_noidung.getSettings();
        webSettings.setTextZoom(cochu);

        Webview_noidung.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                webView.loadUrl(request.getUrl().toString());
                return false;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // Highlights the article name sent by the caller once the page has its content.
                Webview_noidung.findAllAsync(tendieu);
            }
        });
        Webview_noidung.clearCache(true);
        // A download link in the page is handed to another app through an ACTION_VIEW intent on
        // its URL instead of being downloaded here.
        Webview_noidung.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent downloadIntent = new Intent(Intent.ACTION_VIEW);
                downloadIntent.setData(Uri.parse(url));
                startActivity(downloadIntent);
            }
        });
        Webview_noidung.loadDataWithBaseURL(null,data.toString(),"text/html","UTF-8",null);

        Btn_tien_noidung = findViewById(R.id.Btn_tien_noidung);
        Btn_lui_noidung = findViewById(R.id.Btn_lui_noidung);
        Edt_tim_noidung = findViewById(R.id.Edt_tim_noidung);
        Edt_tim_noidung.setSingleLine(true);
        Edt_tim_noidung.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit restarts the search with the full current text, replacing the earlier
                // matches, including the article-name highlight from onPageFinished.
                Webview_noidung.findAllAsync(Edt_tim_noidung.getText().toString());
            }
        });

        Btn_tien_noidung.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps forward through the matches of the most recent findAllAsync, whether it
                // came from the article name or from the text box; findNext(false) below steps
                // back.
                Webview_noidung.findNext(true);
            }
        });

        Btn_lui_noidung.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Webview_noidung.findNext(false);
            }
        });

        Btn_chutang_noidung.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Grows by 10 only while under 250, so from 240 it reaches 250 and stops; from the
                // start of 100 that takes 15 presses.
                if(cochu < 250){
                    cochu += 10;
                    webSettings.setTextZoom(cochu);
                }
            }
        });

        Btn_chugiam_noidung.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shrinks by 10 only while over 10, so the lowest zoom is 10; from 100 that takes
                // 9 presses.
                if(cochu > 10){
                    cochu -= 10;
                    webSettings.setTextZoom(cochu);
                }
            }
        });

        // The SDK is initialised with the idquangcao string resource before the banner is created
        // and loaded.
        IronSource.init(this, getString(R.string.idquangcao));
        final FrameLayout bannerContainer = findViewById(R.id.Banner_nhantin);
        //khi gọi ở chế độ BANNER :
        banner = IronSource.createBanner(this, ISBannerSize.BANNER);
        //banner container là nơi sẽ hiển thị banner
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        // Index 0 puts the banner first among the container's children, full width and as tall as
        // its content.
        bannerContainer.addView(banner, 0, layoutParams);

        banner.setBannerListener(new BannerListener() {
            @Override
            public void onBannerAdLoaded() {
            }

            @Override
            public void onBannerAdLoadFailed(IronSourceError error) {
                // The change is posted to the UI thread because views may only be changed there;
                // clearing the container leaves no failed banner in it.
                Noi_dung_luat.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bannerContainer.removeAllViews();
                    }
                });
            }

            @Override
            public void onBannerAdClicked() {
            }

            @Override
            public void onBannerAdScreenPresented() {
            }

            @Override
            public void onBannerAdScreenDismissed() {
            }

            @Override
            public void onBannerAdLeftApplication() {
            }
        });

        // Loading starts only after the listener is set, so a load failure reaches
        // onBannerAdLoadFailed.
        IronSource.loadBanner(banner);
    }

    private void Docthongtinfile(String fileName) {
        BufferedReader reader = null;

        try {
            //đọc nội dung 1 file trong thư mục assets
            reader = new BufferedReader(new InputStreamReader(getAssets().open(fileName)));

            String line;

            //đọc từng dòng cho đến khi gặp EOF(từ null)
            while ((line = reader.readLine()) != null) {
                data.append(line);
            }
        } catch (IOException e) {
            //xử lí ngoại lệ
            e.printStackTrace();
        } finally {
            // reader stays null if the asset could not be opened, so close is only tried on a
            // reader that exists; an error while closing is ignored.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Frees the banner and closes this screen; the law screen opens again in place of the one
        // below, with no new one stacked on top.
        IronSource.destroyBanner(banner);
        Intent listluat = new Intent(getApplicationContext(),MainActivity.class);
        listluat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(listluat);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Leaving by any other way than back frees the banner too.
        IronSource.destroyBanner(banner);
        super.onDestroy();
    }

}
