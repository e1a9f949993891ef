/*
 * Shows the topic list as HTML in a WebView and turns taps on its links into screens. loadTopics
 * gives each topic two root-relative links, one under /topic/ and one under /all/ followed by the
 * topic code. It loads the page against the html asset folder so the topic.css stylesheet
 * resolves. The WebViewClient catches link taps and looks the code up again with
 * TopicRepository.loadTopicByCode. It then opens WordDetailActivity for a topic link or
 * TopicWordActivity for a view-all link.
 */
package dictionary.english.keywords5000.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.data.ResultCallback;
import dictionary.english.keywords5000.data.TopicRepository;
import dictionary.english.keywords5000.data.model.Topic;
import dictionary.english.keywords5000.data.model.Word;
import dictionary.english.keywords5000.utils.AdManager;
import dictionary.english.keywords5000.utils.BaseAppCompatActivity;
import dictionary.english.keywords5000.utils.PrefsStore;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class TopicActivity extends BaseAppCompatActivity implements View.OnClickListener {
    RelativeLayout topBar;
    RelativeLayout wrapper;
    RelativeLayout content;
    ImageView closeButton;
    ProgressBar progressBar;
    WebView webView;
    WebSettings webSettings;
    /**
     * Created in onCreate before loadTopics, which uses it both for the list and for each link
     * tap.
     */
    TopicRepository topicLoader = null;

    /**
     * topBar must be bound before applyStatusBarColor paints it, and only the close button gets a
     * click handler.
     */
    private void bindViews() {
        topBar=(RelativeLayout)findViewById(R.id.rlTopBar);
        closeButton=(ImageView)findViewById(R.id.ivClose);
        wrapper=(RelativeLayout)findViewById(R.id.rlWrapper);
        content=(RelativeLayout)findViewById(R.id.rlContent);
        webView=(WebView)findViewById(R.id.webviewTopic);
        progressBar=(ProgressBar)findViewById(R.id.progressBarTopic);
        closeButton.setOnClickListener(this);
    }

    /**
     * The status bar is colored only on API 21 and up, and the top bar on every version. A theme
     * color string that Color.parseColor cannot read throws IllegalArgumentException.
     */
    private void applyStatusBarColor() {
        String curColor= PrefsStore.getThemeColor(this);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(curColor));
        }

        topBar.setBackgroundColor(Color.parseColor(curColor));
    }

    /**
     * Sets up the WebView, builds the topic markup and loads the page, then swaps the progress bar
     * for the page. Text zoom comes from the saved content size, which setTextZoom takes as a
     * percentage.
     */
    private void loadTopics(){
        progressBar.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        webSettings = webView.getSettings();
        webSettings.setTextZoom(PrefsStore.getContentSize(this));
        webView.getSettings().setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // A one-element array lets the anonymous callback append to the markup, because a captured
        // local must be effectively final.
        String[] html={""};
        topicLoader.loadTopics(new ResultCallback<ArrayList<Topic>>() {
            @Override
            public void onError(ArrayList<Topic> topics) {

            }

            @Override
            public void onSuccess(ArrayList<Topic> topics) {
                // For a topic with code abc, the item links its name to /topic/abc and the text
                // view all word to /all/abc.
                html[0]=html[0]+"<ul class=\"to2\">\n";
                for(int i=0;i<topics.size();i++){
                    html[0]=html[0]+"<li><a class=\"one\"  href=\"/topic/"+topics.get(i).getCode()+"\">"+topics.get(i).getName()+"</a> - <a href=\"/all/"+topics.get(i).getCode()+"\" class=\"two\">view all word</a></li>";
                }
                html[0]=html[0]+"</ul>";
            }
        });

        webView.getSettings().setAllowFileAccess(true);
        // html[0] holds the list only if onSuccess has already run by this point; otherwise the
        // body is an empty div. Against this base, the stylesheet path resolves inside the html
        // asset folder, and the link paths stay /topic/ or /all/ plus the code.
        webView.loadDataWithBaseURL("file:///android_asset/html", "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "\t<title></title>\n" +
                "\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n" +
                "    <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\" />\n" +
                "    \n" +
                "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1\" />\n" +
                "   \n" +
                "    <link href=\"html/css/topic.css\" rel=\"stylesheet\" type=\"text/css\" />\n\n" +
                "</head>\n" +
                "<body>\n" +
                "\t<div  class=\"entry_content\">" +html[0]+"</div>\n"+
                "    \n" +
                "</body>\n" +
                "</html>", "text/html", "utf-8", null);
        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        // Every path through shouldOverrideUrlLoading returns true, so the WebView never navigates
        // on a tap and the taps are handled here instead.
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String urlString) {
                URL url = null;
                try {
                    url = new URL(urlString);
                    String code;
                    // For the path /topic/abc, the replace call leaves code abc.
                    if(url.getPath().startsWith("/topic/")){
                        code=url.getPath().replace("/topic/","");
                        topicLoader.loadTopicByCode(code, new ResultCallback<Topic>() {
                            @Override
                            public void onError(Topic topic) {
                            }

                            @Override
                            public void onSuccess(Topic topic) {
                                // A null topic shows an Empty toast instead of a screen. Otherwise
                                // WordDetailActivity gets a single blank Word together with the
                                // topic and type topic.
                                if(topic!=null){
                                    Word word=new Word();
                                    ArrayList<Word>words=new ArrayList<>();
                                    words.add(word);
                                    Intent intent = new Intent(TopicActivity.this, WordDetailActivity.class);
                                    Bundle b = new Bundle();
                                    b.putSerializable("objects", words);
                                    b.putSerializable("topic", topic);
                                    b.putInt("index", 0);
                                    b.putString("type","topic");
                                    intent.putExtra("WORD", b);
                                    startActivity(intent);
                                }
                                else{
                                    Toast t =Toast.makeText(TopicActivity.this, "Empty", Toast.LENGTH_SHORT);
                                    t.show();
                                }
                            }
                        });
                    }
                    else{
                        if(url.getPath().startsWith("/all/")){
                            code=url.getPath().replace("/all/","");
                            topicLoader.loadTopicByCode(code, new ResultCallback<Topic>() {
                                @Override
                                public void onError(Topic topic) {
                                }

                                @Override
                                public void onSuccess(Topic topic) {
                                    // The topic goes out as the TOPIC extra, which
                                    // TopicWordActivity reads at once; a null topic shows the
                                    // Empty toast instead.
                                    if(topic!=null){
                                        Intent intent = new Intent(TopicActivity.this, TopicWordActivity.class);
                                        intent.putExtra("TOPIC",topic);
                                        startActivity(intent);
                                    }
                                    else{
                                        Toast t =Toast.makeText(TopicActivity.this, "Empty", Toast.LENGTH_SHORT);
                                        t.show();
                                    }
                                }
                            });
                        }
                        else{
                            // Any other path is consumed without opening anything.
                            return true;
                        }
                    }
                } catch (MalformedURLException e) {
                    // A string that is not a valid URL is only logged, and the tap still returns
                    // true.
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if (id==R.id.ivClose)
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views are bound before coloring, and topicLoader is created before
        // loadTopics uses it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        bindViews();
        applyStatusBarColor();
        topicLoader=new TopicRepository(this);
        loadTopics();
        new AdManager(this).showBanner(this.getResources().getString(R.string.ads_1), wrapper, content);
    }
}
