/*
 * Shows the result screen of a finished quiz: the score, stars, answer-count circles and, for
 * tests, a scale score and an online ranking. Control runs in a chain. onCreate reads the "stats"
 * and "quizId" extras, loadQuizModel fetches the quiz, updatePageInfo fetches the part or test it
 * came from, and the matching update method stores it and calls initiateViews, which builds the
 * views from the shared stats map. The quiz, part, test and premium fields are shared state that
 * the click handlers read later. Comparing a score runs a second chain of server requests that may
 * register the user, store the score and then fetch the rank.
 */
package pellerix.staar6th;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import com.airbnb.lottie.LottieAnimationView;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.navigation.NavigationView;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import pellerix.staar6th.adapters.ProgressCircleAdapter;
import pellerix.staar6th.asyncs.GetParts;
import pellerix.staar6th.asyncs.GetPractices;
import pellerix.staar6th.asyncs.GetQuestions;
import pellerix.staar6th.asyncs.GetQuizzes;
import pellerix.staar6th.asyncs.GetTests;
import pellerix.staar6th.asyncs.PremiumAppUserRequests;
import pellerix.staar6th.asyncs.UpdateQuiz;
import pellerix.staar6th.configs.Config;
import pellerix.staar6th.helpers.Internet;
import pellerix.staar6th.helpers.NavigationDrawerHelper;
import pellerix.staar6th.helpers.OurPreferences;
import pellerix.staar6th.helpers.Purchases;
import pellerix.staar6th.interfaces.AsyncResponse;
import pellerix.staar6th.models.Part;
import pellerix.staar6th.models.Practice;
import pellerix.staar6th.models.Quiz;
import pellerix.staar6th.models.Test;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own drawer-item listener and billing handler, so purchase results arrive here. A
 * completed purchase recreates the whole screen, so every view is rebuilt with the premium state.
 */
public class StatsActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener , BillingProcessor.IBillingHandler {
    TextView scoreTv, currentPoint, allPoints, pointAbility, pointAbilityDescription, pointPercentileTv, pointQuantileTv;
    Button goToNextPartBtn, retryTestBtn;
    TextView reviewTestTv;
    CircularProgressIndicator correctAnsweredCountCircle, wrongAnsweredCountCircle, notAnsweredCountCircle;
    LinearLayout animatedStarsContainer, pointLl;
    LottieAnimationView trophyAnimation;
    LinearLayout compareLl;
    LinearLayout compareAnimationContainer;
    Button compareMyScoreBtn, buyPremiumBtn;
    LinearLayout buyPremiumAds;
    LinearLayout buyPremiumAnimationContainer, buyPremiumTextContainer, buyPremiumTestTextContainer, buyPremiumTestBuilderTextContainer, buyPremiumPartTextContainer;
    TextView buyPremiumTestTitleTv, buyPremiumTestBuilderTitleTv, buyPremiumPartTitleTv;
    /**
     * Null until the GetQuizzes callback in loadQuizModel sets it. The retry, review and compare
     * handlers read it, and they are only wired up by initiateViews, which runs after it is set.
     */
    private Quiz quiz;
    BillingProcessor bp;
    Purchases purchases;
    /**
     * Only set when the intent carries "quizId". Without it nothing is loaded and initiateViews
     * never runs, so the layout stays as inflated.
     */
    private Long quizId;
    /**
     * At most one of part and test is set per load, by updatePartInfo or updateTestInfo. Both null
     * means the quiz came from the test builder, which selects the test-builder ad text and skips
     * the test-only sections.
     */
    private Part part;
    private Test test;
    /**
     * Read from the "stats" extra. initiateViews unboxes the keys "score" (a percent),
     * "allQuestionsCount", "countCorrectAnswered", "countWrongAnswered" and "countNotAnswered", so
     * each must be present by the time the views are built.
     */
    private HashMap<String, Integer> stats;
    /**
     * Kept in a field so onPause and onDestroy can dismiss a dialog that is still showing.
     */
    LovelyStandardDialog backDialog;
    /**
     * Read once in onCreate from preferences. After a purchase, recreate() runs onCreate again,
     * which picks up the new value.
     */
    Boolean premium = false;
    NavigationView navigationView = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);

        //check if user is premium or not
        OurPreferences pref = new OurPreferences(this);
        if(pref.checkIfPremium())
            premium = true;

        //set up billing with the google secret key
        bp = new BillingProcessor(this, new Config().getGoogleSecret(), this);
        bp.initialize();

        // Purchases is built on this billing processor, and both buy buttons on the screen go
        // through its purchasePremiumProcess.
        purchases = new Purchases(this, bp);

        //navigation drawer start
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The two string resources are the accessibility descriptions the toggle uses for opening
        // and closing the drawer.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState makes the toolbar's drawer indicator match the drawer's current open or closed
        // state.
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Drawing the navigation view above its siblings keeps other views in the layout from
        // covering it or taking its touches.
        navigationView.bringToFront();

        final Button navigationDrawerBtn = findViewById(R.id.navigationDrawerBtn);
        navigationDrawerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The custom button toggles the start-edge drawer: it closes the drawer if open,
                // otherwise opens it.
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
            }
        });
        // Places the menu icon above the button text; the arguments are the left, top, right and
        // bottom drawables.
        navigationDrawerBtn.setCompoundDrawablesWithIntrinsicBounds(null, AppCompatResources.getDrawable(this, R.drawable.ic_menu), null, null);
        navigationDrawerBtn.bringToFront();




        // The unchecked cast expects the sender to have put a HashMap<String, Integer>. If the
        // extra is missing, stats stays null.
        if(getIntent().hasExtra("stats"))
            stats = (HashMap<String, Integer>) getIntent().getSerializableExtra("stats");
        if(getIntent().hasExtra("quizId")) {
            // The default of 0 is never used because hasExtra was checked first. Loading starts
            // here and finishes asynchronously, so the views are built later from a callback, not
            // in onCreate.
            quizId = getIntent().getLongExtra("quizId", 0);
            loadQuizModel();
        }
    }

    /**
     * Builds the whole result screen from stats and from the part or test field. It must run after
     * updatePartInfo, updateTestInfo or updateTestBuilderInfo has set those fields, because which
     * sections appear depends on them.
     */
    private void initiateViews() {
        scoreTv = findViewById(R.id.reviewScoreTv);
        correctAnsweredCountCircle = findViewById(R.id.reviewCorrectAnsweredCountCircle);
        wrongAnsweredCountCircle = findViewById(R.id.reviewWrongAnsweredCountCircle);
        notAnsweredCountCircle = findViewById(R.id.reviewNotAnsweredCountCircle);
        scoreTv.setText("Your score: " + String.valueOf(stats.get("score")) + "%");
        // Each circle's maximum is the total question count, so 7 correct of 10 fills 70% of the
        // correct-answers circle. setProgress then sets the current value and the maximum
        // together.
        correctAnsweredCountCircle.setMaxProgress(stats.get("allQuestionsCount"));
        correctAnsweredCountCircle.setCurrentProgress(stats.get("countCorrectAnswered"));
        correctAnsweredCountCircle.setProgress(stats.get("countCorrectAnswered"), stats.get("allQuestionsCount"));
        correctAnsweredCountCircle.setProgressTextAdapter(new ProgressCircleAdapter("answeredStat", stats.get("allQuestionsCount")));

        wrongAnsweredCountCircle.setMaxProgress(stats.get("allQuestionsCount"));
        wrongAnsweredCountCircle.setCurrentProgress(stats.get("countWrongAnswered"));
        wrongAnsweredCountCircle.setProgress(stats.get("countWrongAnswered"), stats.get("allQuestionsCount"));
        wrongAnsweredCountCircle.setProgressTextAdapter(new ProgressCircleAdapter("wrongAnsweredStat", stats.get("allQuestionsCount")));

        notAnsweredCountCircle.setMaxProgress(stats.get("allQuestionsCount"));
        notAnsweredCountCircle.setCurrentProgress(stats.get("countNotAnswered"));
        notAnsweredCountCircle.setProgress(stats.get("countNotAnswered"), stats.get("allQuestionsCount"));
        notAnsweredCountCircle.setProgressTextAdapter(new ProgressCircleAdapter("notAnsweredStat", stats.get("allQuestionsCount")));

        animatedStarsContainer = findViewById(R.id.animatedStarsContainer);
        // Draws one star per full 20 points of the percent score, with at least one star.
        showScoreAsAnimatedStar(stats.get("score"));

        pointLl = findViewById(R.id.pointLl);
        currentPoint = findViewById(R.id.currentPoint);
        allPoints = findViewById(R.id.allPoints);
        pointAbility = findViewById(R.id.pointAbility);
        pointAbilityDescription = findViewById(R.id.pointAbilityDescription);
        pointPercentileTv = findViewById(R.id.pointPercentileTv);
        pointQuantileTv = findViewById(R.id.pointQuantileTv);

        // The ranking section only exists for tests. trophyAnimation and compareMyScoreBtn are
        // created there, so the compare methods depend on it having run.
        if(test!=null)
            showTestCompareContainer();

        // Scale scores are shown only to premium users, and only for tests.
        if(premium && test!=null)
            showTestPoints(pointLl, currentPoint, allPoints, pointAbility);

        // Runs for every user so the buy button is bound. The ad itself is shown only to
        // non-premium users.
        adsSellPremium();

        goToNextPartBtn = findViewById(R.id.goToNextPartBtn);
        retryTestBtn = findViewById(R.id.retryTestBtn);
        reviewTestTv = findViewById(R.id.reviewTestTv);
        TextView goToDashboard = findViewById(R.id.goToDashboard);

        // A perfect score on a part swaps the retry button for a next-topic button. Its text and
        // target are filled in later by the asynchronous lookup below.
        if(stats.get("score")==100){
            if(part!=null){
                retryTestBtn.setVisibility(View.GONE);
                goToNextPartBtn.setVisibility(View.VISIBLE);
                getNextUndonePartAndUpdateNextPartBtn(part, goToNextPartBtn);
            }
        }

        retryTestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StatsActivity.this, QuizActivity.class);
                // Retry starts a new quiz from the same source. Part and test quizzes pass their
                // source token, while a test-builder quiz passes its own id as "testBuilderId".
                // Any other origin starts QuizActivity with no extra.
                if (quiz.getOrigin().equals("part")) {
                    intent.putExtra("partToken", quiz.getOrigin_token());
                } else if (quiz.getOrigin().equals("test")) {
                    intent.putExtra("testToken", quiz.getOrigin_token());
                } else if (quiz.getOrigin().equals("test_builder")) {
                    intent.putExtra("testBuilderId", quiz.getId());
                }
                startActivity(intent);
            }
        });

        reviewTestTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StatsActivity.this, QuizActivity.class);
                // Review opens QuizActivity on this saved quiz by its id rather than starting a
                // new quiz.
                intent.putExtra("quizId", quiz.getId());
                startActivity(intent);
            }
        });

        if(part!=null){
            // For part quizzes the link is relabelled to lead back to the chapter.
            goToDashboard.setText(R.string.go_to_chapter_back);
        }

        goToDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A part opens its chapter and asks it to scroll to this part; anything else
                // returns to the main screen.
                if (part!=null){
                    Intent intent = new Intent(StatsActivity.this, ChapterActivity.class);
                    intent.putExtra("token", part.getChapter_token());
                    intent.putExtra("scrollTo", part.getToken());
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(StatsActivity.this, MainActivity.class);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Shows the loading animation, then picks one of three request paths. With an empty stored
     * register token, the user is registered first and the score is added after. An unsynced quiz
     * adds its score, and a synced quiz only asks for the comparison. Without a network it shows
     * the no-internet dialog and sends nothing.
     */
    private void checkPrivilegesAndShowCompare(){
        if(new Internet(this).isNetworkConnected()){
            showCompareLoading();
            OurPreferences pref = new OurPreferences(this);
            if(pref.getRegisterToken().equals("")){ // this user is premium but without register token, so add/backup him to server
                addNewPremiumAppUserAndShowCompare();
            } else {
                if(quiz.getSynced())
                    showCompare();
                else
                    AddScoreAndShowCompare();
            }
        } else {
            new Internet(this).showNoInternetDialog();
        }
    }
    /**
     * Reuses the trophy view as a loading indicator by swapping its animation file;
     * hideCompareLoading swaps it back.
     */
    private void showCompareLoading() {
        trophyAnimation.setAnimation("compare_loading_animation.json");
        trophyAnimation.playAnimation();
    }
    private void hideCompareLoading() {
        trophyAnimation.setAnimation("trophy_animation.json");
        trophyAnimation.playAnimation();
    }

    /**
     * Registers the premium user on the server and stores the returned "userToken" as the register
     * token before calling AddScoreAndShowCompare. That method reads the token back from
     * preferences, so these two steps must run in this order.
     */
    private void addNewPremiumAppUserAndShowCompare() {
        Config c = new Config();
        // This path is built only from Config values; no quiz or score data goes into it.
        String url = c.getUrl() + "/api/public/add-app-user/" + c.getAppToken() + ":" + c.getRegisterToken() + "/" + c.getAppToken();
        // Line breaks are stripped from the joined values so the request URL stays on one line.
        url = url.replace("\n", "").replace("\r", "");
        new PremiumAppUserRequests(this, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                String response = (String) output;

                // An empty string means no usable answer came back, and nothing is shown. An
                // answer that is not JSON shows the connection problem dialog.
                if(!response.equals("")){       //successfully got response from server
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only a "result" of "success" counts. Any other value ends in the
                        // connection problem dialog, and a missing key makes getString throw
                        // JSONException, which shows the same dialog.
                        if(jsonObject.getString("result").equals("success")) {      // insert to database success
                            OurPreferences pref = new OurPreferences(StatsActivity.this);
                            pref.setRegisterToken(jsonObject.getString("userToken"));
                            AddScoreAndShowCompare();
                        } else {
                            new Internet(StatsActivity.this).showConnectionProblemDialog();
                        }
                    } catch (JSONException e) {
                        new Internet(StatsActivity.this).showConnectionProblemDialog();
                    }
                }
            }
        }, url, false).execute();
    }
    /**
     * Submits this test's score to the server and shows the rank it returns. On success it also
     * marks the quiz synced, so the score is not submitted again.
     */
    private void AddScoreAndShowCompare() {
        final Config c = new Config();
        try {
            // Both the test token and the register token go into the URL path Base64 encoded.
            String token = Base64.encodeToString((test.getToken()).getBytes("UTF-8"), Base64.DEFAULT);
            String registerToken = Base64.encodeToString((new OurPreferences(this).getRegisterToken()).getBytes("UTF-8"), Base64.DEFAULT);
            // The score is the percent from stats, so a score of 85 ends the path in "/85".
            String url = c.getUrl() + "/api/public/add-user-score/" + registerToken + "/" + token + "/" + String.valueOf(stats.get("score"));
            // Base64.DEFAULT ends its output with a line break and wraps long output, so these
            // breaks are removed before the URL is used.
            url = url.replace("\n", "").replace("\r", "");
            new PremiumAppUserRequests(this, new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    String response = (String) output;

                    if(!response.equals("")){       //successfully got response from server
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if(jsonObject.getString("result").equals("success")) {
                                // Only a stored score marks the quiz synced, so later taps on
                                // compare go to showCompare; a failed one is submitted again.
                                updateQuizAndSetSynced();
                                // allTriesCount and rank from the response feed showCompareStats,
                                // which turns them into a percent.
                                showCompareStats(jsonObject.getInt("allTriesCount"), jsonObject.getInt("rank"));
                            } else {
                                new Internet(StatsActivity.this).showConnectionProblemDialog();
                            }
                            // The trophy comes back whether or not the server reported success. It
                            // is skipped only when the body is empty or not JSON.
                            hideCompareLoading();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            new Internet(StatsActivity.this).showConnectionProblemDialog();
                        }
                    }
                }
            }, url, false).execute();

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Sets the flag in memory first, so a later compare tap in this session takes the showCompare
     * path even before the background UpdateQuiz write finishes. The callback ignores the result.
     */
    private void updateQuizAndSetSynced() {
        quiz.setSynced(true);
        new UpdateQuiz(this, quiz, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
            }
        }, false).execute();

    }

    /**
     * Uses the same encoding and response handling as AddScoreAndShowCompare, but on the compare
     * endpoint. The score is only compared, and the quiz's sync flag is left as it is.
     */
    private void showCompare() {
        final Config c = new Config();
        try {
            String token = Base64.encodeToString((test.getToken()).getBytes("UTF-8"), Base64.DEFAULT);
            String registerToken = Base64.encodeToString((new OurPreferences(this).getRegisterToken()).getBytes("UTF-8"), Base64.DEFAULT);
            String url = c.getUrl() + "/api/public/compare-user-score/" + registerToken + "/" + token + "/" + String.valueOf(stats.get("score"));
            url = url.replace("\n", "").replace("\r", "");
            new PremiumAppUserRequests(this, new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    String response = (String) output;
                    if(!response.equals("")){       //successfully got response from server
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if(jsonObject.getString("result").equals("success")) {
                                showCompareStats(jsonObject.getInt("allTriesCount"), jsonObject.getInt("rank"));
                            } else {
                                new Internet(StatsActivity.this).showConnectionProblemDialog();
                            }
                            hideCompareLoading();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            new Internet(StatsActivity.this).showConnectionProblemDialog();
                        }
                    }
                }
            }, url, false).execute();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the rank among all tries into the share of takers ranked below this user. For rank
     * 10 of 40, (40 − 10) / 40 × 100 gives 75. Rank 1 gives 100 and rank equal to the count gives
     * 0. The int cast truncates, so rank 2 of 3 gives 33.
     */
    private void showCompareStats(int allTries, int rank) {
        int percent;
        if(rank==1) {
            percent = 100;
        }else {
            if(allTries == rank || rank == 1) {
                percent = 0;
            } else {
                percent = (int) ((((float) (allTries - rank)) / (float) allTries) * 100);
            }
        }

        // Hiding the button keeps this result from being added twice, since each call appends a
        // new TextView to compareLl.
        compareMyScoreBtn.setVisibility(View.GONE);
        // Html.fromHtml turns the tags into styled text, so the rank and the percent appear in
        // bold.
        Spanned sp = Html.fromHtml("Your ranking is <font color=\"blue\" size =\"30\"><B>" + rank + "</B></font>" + " from <font><B>" + allTries + "</B></font> test takers." +
                "<br /><br />You are better than <font color=\"blue\" size =\"30\"><B>" + percent + "%</B></font>" + " of test takers.");

        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(15);
        tv.setPadding(5,40,5,40);
        tv.setText(sp);
        compareLl.addView(tv);
    }

    /**
     * Binds the premium ad views and the buy button for every user. For non-premium users only, it
     * then shows the ad with one text block chosen by source: test first, then part, otherwise
     * test builder.
     */
    private void adsSellPremium() {
        buyPremiumAds = findViewById(R.id.buyPremiumAds);
        buyPremiumAnimationContainer = findViewById(R.id.buyPremiumAnimationContainer);
        buyPremiumTextContainer = findViewById(R.id.buyPremiumTextContainer);
        buyPremiumTestTextContainer = findViewById(R.id.buyPremiumTestTextContainer);
        buyPremiumTestBuilderTextContainer = findViewById(R.id.buyPremiumTestBuilderTextContainer);
        buyPremiumPartTextContainer = findViewById(R.id.buyPremiumPartTextContainer);
        buyPremiumTestTitleTv = findViewById(R.id.buyPremiumTestTitleTv);
        buyPremiumTestBuilderTitleTv = findViewById(R.id.buyPremiumTestBuilderTitleTv);
        buyPremiumPartTitleTv = findViewById(R.id.buyPremiumPartTitleTv);
        buyPremiumBtn = findViewById(R.id.buyPremiumBtn);
        buyPremiumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchases.purchasePremiumProcess();
            }
        });

        if(!premium){
            // Wobbles the buy button for 1500 ms per run, repeated 10 times.
            YoYo.with(Techniques.Wobble)
                .duration(1500)
                .repeat(10)
                .playOn(buyPremiumBtn);
            LottieAnimationView animationView = new LottieAnimationView(this);
            animationView.setAnimation("gift_animation.json");
            animationView.playAnimation();
            buyPremiumAnimationContainer.addView(animationView);
            buyPremiumAds.setVisibility(View.VISIBLE);
            if(test!=null) {
                buyPremiumTestTextContainer.setVisibility(View.VISIBLE);
            } else if (part!=null) {
                buyPremiumPartTextContainer.setVisibility(View.VISIBLE);
                updatePartPremiumQuestionsCount();
            } else {
                buyPremiumTestBuilderTextContainer.setVisibility(View.VISIBLE);
                // The count of extra questions offered comes from Config.premiumQuestionCount.
                buyPremiumTestBuilderTitleTv.setText( "Get +" + new Config().premiumQuestionCount + " more questions in your selection for next building");
            }
        }
    }

    /**
     * Asks GetQuestions for this part's premium question count under the "getPartPremiumCount"
     * key. When the callback arrives, a result of 12 sets the title to "Get 12 more questions
     * about " plus the part name.
     */
    private void updatePartPremiumQuestionsCount() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("getPartPremiumCount", part.getToken());
        } catch (JSONException e) {}

        new GetQuestions(this, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                // The callback result is cast to int, so GetQuestions must deliver an Integer for
                // this request.
                int totalCount = (int) output;
                buyPremiumPartTitleTv.setText("Get " + totalCount + " more questions about " + part.getName());
            }
        }, jsonObject, false).execute();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Navigation is handled by the shared helper; returning true marks the tapped item as
        // selected.
        new NavigationDrawerHelper().onNavigationItemSelected(this, StatsActivity.this, item);
        return true;
    }

    /**
     * Maps the number of correct answers, not the percent, through the table below to a scale
     * score, a percentile and a quantile label, then picks one of four bands. For example, 20
     * correct gives 1608, percentile 50 and "785Q", which falls in the 14–22 band. A count outside
     * 0 to 38 matches no case and keeps 0, "" and 0.
     */
    private void showTestPoints(LinearLayout pointLl, TextView currentPoint, TextView allPoints, TextView pointAbility) {
        pointLl.setVisibility(View.VISIBLE);
        int point = 0;
        String quantile = "";
        int percentile = 0;
        // calculateStats returns the stats map unchanged, so this is the raw correct count from
        // the intent.
        int countCorrectAnswered = calculateStats().get("countCorrectAnswered");

        switch (countCorrectAnswered) {
            case 0:
                quantile  = "EM";
                percentile = 0;
                point = 1052;
                break;
            case 1:
                quantile  = "125Q";
                percentile = 0;
                point = 1185;
                break;
            case 2:
                quantile  = "245Q";
                percentile = 0;
                point = 1264;
                break;
            case 3:
                quantile  = "320Q";
                percentile = 0;
                point = 1311;
                break;
            case 4:
                quantile  = "375Q";
                percentile = 1;
                point = 1347;
                break;
            case 5:
                quantile  = "420Q";
                percentile = 2;
                point = 1375;
                break;
            case 6:
                quantile  = "460Q";
                percentile = 3;
                point = 1399;
                break;
            case 7:
                quantile  = "490Q";
                percentile = 5;
                point = 1420;
                break;
            case 8:
                quantile  = "520Q";
                percentile = 7;
                point = 1439;
                break;
            case 9:
                quantile  = "550Q";
                percentile = 10;
                point = 1457;
                break;
            case 10:
                quantile  = "575Q";
                percentile = 14;
                point = 1473;
                break;
            case 11:
                quantile  = "600Q";
                percentile = 18;
                point = 1489;
                break;
            case 12:
                quantile  = "620Q";
                percentile = 21;
                point = 1503;
                break;
            case 13:
                quantile  = "640Q";
                percentile = 25;
                point = 1517;
                break;
            case 14:
                quantile  = "670Q";
                percentile = 29;
                point = 1536;
                break;
            case 15:
                quantile  = "685Q";
                percentile = 32;
                point = 1544;
                break;
            case 16:
                quantile  = "705Q";
                percentile = 36;
                point = 1557;
                break;
            case 17:
                quantile  = "725Q";
                percentile = 40;
                point = 1570;
                break;
            case 18:
                quantile  = "745Q";
                percentile = 44;
                point = 1583;
                break;
            case 19:
                quantile  = "760Q";
                percentile = 47;
                point = 1595;
                break;
            case 20:
                quantile  = "785Q";
                percentile = 50;
                point = 1608;
                break;
            case 21:
                quantile  = "805Q";
                percentile = 54;
                point = 1621;
                break;
            case 22:
                quantile  = "820Q";
                percentile = 57;
                point = 1633;
                break;
            case 23:
                quantile  = "855Q";
                percentile = 62;
                point = 1653;
                break;
            case 24:
                quantile  = "865Q";
                percentile = 64;
                point = 1660;
                break;
            case 25:
                quantile  = "885Q";
                percentile = 67;
                point = 1674;
                break;
            case 26:
                quantile  = "905Q";
                percentile = 70;
                point = 1688;
                break;
            case 27:
                quantile  = "930Q";
                percentile = 73;
                point = 1703;
                break;
            case 28:
                quantile  = "955Q";
                percentile = 76;
                point = 1718;
                break;
            case 29:
                quantile  = "980Q";
                percentile = 79;
                point = 1735;
                break;
            case 30:
                quantile  = "1010Q";
                percentile = 82;
                point = 1753;
                break;
            case 31:
                quantile  = "1040Q";
                percentile = 85;
                point = 1772;
                break;
            case 32:
                quantile  = "1070Q";
                percentile = 88;
                point = 1794;
                break;
            case 33:
                quantile  = "1110Q";
                percentile = 91;
                point = 1819;
                break;
            case 34:
                quantile  = "1155Q";
                percentile = 93;
                point = 1848;
                break;
            case 35:
                quantile  = "1200Q";
                percentile = 96;
                point = 1883;
                break;
            case 36:
                quantile  = "1200Q";
                percentile = 98;
                point = 1932;
                break;
            case 37:
                quantile  = "1200Q";
                percentile = 99;
                point = 2012;
                break;
            case 38:
                quantile  = "1200Q";
                percentile = 100;
                point = 2145;
                break;
        }

        currentPoint.setText(point + "");
        // The maximum shown is fixed at 2145, the point value for 38 correct.
        allPoints.setText("/" + 2145);
        // Appends to the label text already in the layout, so the value follows the label and a
        // colon.
        pointPercentileTv.setText(pointPercentileTv.getText() + ": " + percentile);
        pointQuantileTv.setText(pointQuantileTv.getText() + ": " + quantile);

        // The bands by correct count are 0–13, 14–22, 23–30, and 31 or more. Each band sets the
        // title, its colour and a description.
        if (countCorrectAnswered<=13) {
            pointAbility.setText("Did Not Meet Grade Level");
            pointAbility.setTextColor(Color.parseColor("#c00000"));
            pointAbilityDescription.setText(Html.fromHtml("<b>Ooops! Unfortunately, you did not meet standard scale score. It means that you</b> are unlikely to succeed in the next grade or course without significant, ongoing academic intervention." +
                    "<br />To prepare for your next STAAR Math test, you can go to Practice section and study more."));
        } else if (countCorrectAnswered<=22) {
            pointAbility.setText("Approaches Grade Level");
            pointAbility.setTextColor(Color.parseColor("#9b3568"));
            pointAbilityDescription.setText(Html.fromHtml("<b>Nice! You</b> met the minimum standard scale score. <b>Congratulation!</b><br /><b>Your score means that</b> you are likely to succeed in the next grade or course with targeted academic intervention." +
                    "<br /><b>But you can do better!</b> To prepare for your next STAAR Math test, you can go to Practice section and study more. "));
        } else if (countCorrectAnswered<=30) {
            pointAbility.setText("Meets Grade Level");
            pointAbility.setTextColor(Color.parseColor("#2f5496"));
            pointAbilityDescription.setText(Html.fromHtml("<b>Awesome! You met postsecondary readiness standard scale score.</b><br />" +
                    "Your score demonstrates that you have a high likelihood of success in the next grade or course but may still need some short\u2010term, targeted academic intervention." +
                    "<br /><b>You can do better!</b> To prepare for your next STAAR Math test, you can go to Practice section and study more."));
        } else  {
            pointAbility.setText("Masters Grade Level");
            pointAbility.setTextColor(Color.parseColor("#007000"));
            pointAbilityDescription.setText(Html.fromHtml("<b>Amazing! You did a GREAT Job!</b><br />Your score shows that You are expected to succeed in the next grade or course with little or no academic intervention."));
        }
    }

    /**
     * Shows the ranking section for tests. The trophy view created here is the one the loading
     * methods swap. The button sends non-premium users to the purchase flow before any request is
     * made.
     */
    private void showTestCompareContainer()
    {
        compareLl = findViewById(R.id.compareLl);
        compareLl.setVisibility(View.VISIBLE);
        compareAnimationContainer = findViewById(R.id.compareAnimationContainer);
        compareMyScoreBtn = findViewById(R.id.compareMyScoreBtn);
        compareMyScoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // premium is read at tap time, but it only changes when onCreate reads preferences
                // again after a purchase.
                if(premium)
                    checkPrivilegesAndShowCompare();
                else
                    purchases.purchasePremiumProcess();
            }
        });

        trophyAnimation = new LottieAnimationView(this);
        trophyAnimation.setAnimation("trophy_animation.json");
        trophyAnimation.playAnimation();
        compareAnimationContainer.addView(trophyAnimation);

    }

    /**
     * Returns the map exactly as received from the intent; no values are computed.
     */
    private HashMap<String, Integer> calculateStats() {
        return stats;
    }

    /**
     * Fills the next-topic button in two steps. First it asks GetParts with this part's id and
     * chapter token; if a part comes back, the button opens a quiz on the first one. If none does,
     * it asks GetPractices: when any practice exists, the button opens the first one, otherwise
     * the button is hidden.
     */
    private void getNextUndonePartAndUpdateNextPartBtn(Part part, Button goToNextPartBtn) {
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("nextPart", part.getId());
            parameters.put("chapterToCheck", part.getChapter_token());
        } catch (JSONException e) {
        }
        new GetParts(this, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                ArrayList<Part> parts = (ArrayList<Part>) output;
                if(parts.size() > 0) {
                    // Only the first returned part is used, for both the label and the quiz it
                    // starts.
                    goToNextPartBtn.setText("Next Topic: " + parts.get(0).getName());
                    goToNextPartBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(StatsActivity.this, QuizActivity.class);
                            intent.putExtra("partToken", parts.get(0).getToken());
                            startActivity(intent);
                        }
                    });
                } else {
                    // An empty parameter object is passed, so GetPractices gets no filter from
                    // here.
                    final JSONObject parameters = new JSONObject();
                    new GetPractices(StatsActivity.this, new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {
                            ArrayList<Practice> practices = (ArrayList<Practice>) output;
                            if(practices.size()>0) {
                                goToNextPartBtn.setText(R.string.show_chapters_list);
                                goToNextPartBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(StatsActivity.this, PracticeActivity.class);
                                        intent.putExtra("token", practices.get(0).getToken());
                                        startActivity(intent);
                                    }
                                });
                            } else {
                                goToNextPartBtn.setVisibility(View.GONE);
                            }
                        }
                    }, parameters, false).execute();
                }
            }
        }, parameters, false).execute();
    }

    /**
     * Fetches the quiz by id and uses its origin to choose what updatePageInfo loads: the test or
     * the part from the origin token, or nothing for any other origin. If no quiz comes back, the
     * chain stops and no views are built.
     */
    public void loadQuizModel() {
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("id", quizId);
        } catch (JSONException e) {
        }

        new GetQuizzes(this, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                ArrayList<Quiz> quizzes = (ArrayList<Quiz>) output;
                if (quizzes.size() > 0) {
                    quiz = quizzes.get(0);
                    if (quiz.getOrigin().equals("test")) {
                        updatePageInfo(null, 0, quiz.getOrigin_token(), 0);
                    } else if (quiz.getOrigin().equals("part")) {
                        updatePageInfo(quiz.getOrigin_token(), 0, null, 0);
                    } else {
                        // origin is test_builder
                        updatePageInfo(null, 0, null,0);
                    }
                }
            }
        }, parameters, false).execute();
    }

    /**
     * Chooses which source to load. Part extras or a part token win over test ones, and with
     * neither the test-builder path builds the views at once. In the part branch, intent extras
     * take priority over the arguments, with id checked before token. Each fetch hands its first
     * result to the matching update method, which ends in initiateViews.
     */
    public void updatePageInfo(@Nullable String partToken, int partId, @Nullable String testToken, int testId) {
        if (getIntent().hasExtra("partToken") || getIntent().hasExtra("partId") || partToken != null || partToken != null) {
            final JSONObject parameters = new JSONObject();
            try {
                if (getIntent().hasExtra("partId")) {
                    parameters.put("id", getIntent().getIntExtra("partId", 0));
                } else if (getIntent().hasExtra("partToken")) {
                    parameters.put("token", getIntent().getStringExtra("partToken"));
                } else if (partId > 0) {
                    parameters.put("id", partId);
                } else if (partToken != null) {
                    parameters.put("token", partToken);
                }
            } catch (JSONException e) {
            }
            new GetParts(this, new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    ArrayList<Part> parts = (ArrayList<Part>) output;
                    updatePartInfo(parts.get(0));
                }
            }, parameters, false).execute();
        } else if (getIntent().hasExtra("testToken") || getIntent().hasExtra("testId") || testToken != null || testId > 0) {
            final JSONObject parameters = new JSONObject();
            try {
                if (getIntent().hasExtra("testId")) {
                    parameters.put("id", getIntent().getIntExtra("testId", 0));
                } else if (getIntent().hasExtra("testToken")) {
                    parameters.put("token", getIntent().getStringExtra("testToken"));
                }
                // explicit arguments override the intent extras
                if (testId > 0) {
                    parameters.put("id", testId);
                } else if (testToken != null) {
                    parameters.put("token", testToken);
                }
            } catch (JSONException e) {
            }
            new GetTests(this, new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    ArrayList<Test> tests = (ArrayList<Test>) output;
                    updateTestInfo(tests.get(0));
                }
            }, parameters, false).execute();
        } else {
            updateTestBuilderInfo();
        }

    }

    /**
     * Storing the test before initiateViews makes the compare section and the scale scores appear.
     */
    public void updateTestInfo(Test test) {
        this.test = test;
        initiateViews();
    }

    /**
     * Builds the views with part and test both null, which is the test-builder case.
     */
    public void updateTestBuilderInfo() {
        initiateViews();
    }

    /**
     * Storing the part before initiateViews enables the next-topic button and the back-to-chapter
     * link.
     */
    public void updatePartInfo(Part part) {
        this.part = part;
        initiateViews();
    }

    /**
     * Picks a message by score bucket. The integer division score / 20 runs before Math.floor, so
     * 75 gives 3 and R.string.not_that_bad. Scores below 40 keep the default, and a score of 100
     * reaches case 5.
     */
    private String getScoreTitle(int score) {
        String value = getString(R.string.not_good);
        switch ((int) Math.floor(score / 20)) {
            case 2:
                value = getString(R.string.you_can_do_better);
                break;
            case 3:
                value = getString(R.string.not_that_bad);
                break;
            case 4:
                value = getString(R.string.good_but_not_enough);
                break;
            case 5:
                value = getString(R.string.wow_greate);
                break;
        }
        return value;
    }

    /**
     * Uses the same buckets as getScoreTitle mapped to star drawables: 0–39 keep the one-star
     * default, 40–59 give two, and 100 gives five.
     */
    private int getScoreImage(int score) {
        int value = R.drawable.icon_one_start_yellow;
        switch ((int) Math.floor(score / 20)) {
            case 2:
                value = R.drawable.icon_two_start_yellow;
                break;
            case 3:
                value = R.drawable.icon_three_start_yellow;
                break;
            case 4:
                value = R.drawable.icon_four_start_yellow;
                break;
            case 5:
                value = R.drawable.icon_five_start_yellow;
                break;
        }
        return value;
    }

    /**
     * The number of stars is score / 20, raised to at least one, so 30 gives one star and 100
     * gives five. Each star is sized from the statStarWidth and statStarHeight dimensions.
     */
    private void showScoreAsAnimatedStar(int score) {
        int count = (int) Math.floor(score / 20);
        if (count < 1)
            count = 1;

        ArrayList<LottieAnimationView> animations = new ArrayList<LottieAnimationView>();
        for (int i = 1; i <= count; i++) {
            LottieAnimationView animationView = new LottieAnimationView(this);
            animationView.setAnimation("star_animation.json");
            int width = (int) getResources().getDimension(R.dimen.statStarWidth);
            int height = (int) getResources().getDimension(R.dimen.statStarHeight);
            animationView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            animatedStarsContainer.addView(animationView);
            animations.add(animationView);
        }

        // Each star gets its own 1000 ms delay, all posted at the same moment, so every star
        // starts playing together one second after the views are built.
        for (final LottieAnimationView animation : animations) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animation.playAnimation();
                }
            }, 1000);
        }
    }

    /**
     * Back first closes an open drawer. Otherwise it offers to review the answers or go to the
     * dashboard instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            backDialog = new LovelyStandardDialog(this, LovelyStandardDialog.ButtonLayout.VERTICAL)
                    .setTopColorRes(R.color.colorPrimaryDark)
                    .setButtonsColorRes(R.color.colorPrimaryDark)
                    .setTitle(R.string.do_you_want_to_review_your_answers)
                    .setMessage(R.string.if_you_want_to_review_say_yes)
                    .setPositiveButton(R.string.yes_show_my_answers, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (quiz == null) // not loaded yet, or no quizId: nothing to review
                                return;
                            Intent intent = new Intent(StatsActivity.this, QuizActivity.class);
                            intent.putExtra("quizId", quiz.getId());
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.go_to_dashboard, new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(StatsActivity.this, MainActivity.class);
                            startActivity(intent);
                        }
                    });
            backDialog.show();
        }
    }

    /**
     * Persists premium and recreates the activity, so onCreate runs again with the same intent,
     * reads the new premium flag and reloads the quiz. This hides the ad and enables compare and
     * scale scores.
     */
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        Toast.makeText(this, R.string.this_is_a_premium_account_now, Toast.LENGTH_LONG).show();
        new OurPreferences(this).makeUserPremium();
        recreate();
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Toast.makeText(this, R.string.purchase_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBillingInitialized() {

    }

    /**
     * Billing results go to the processor first; only requests it does not handle fall through to
     * the default handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    protected void onPause() {
        // Dismissing on pause keeps the back dialog from outliving the screen when it leaves the
        // foreground.
        if(this.backDialog!=null)
            this.backDialog.dismiss();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if(this.backDialog!=null)
            this.backDialog.dismiss();
        // Releases the billing connection opened in onCreate before the activity is destroyed.
        if (bp != null)
            bp.release();
        super.onDestroy();
    }

}
