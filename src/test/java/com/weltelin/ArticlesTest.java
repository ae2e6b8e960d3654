package com.weltelin;

import static com.weltelin.TestSupport.click;
import static com.weltelin.TestSupport.row;
import static com.weltelin.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.weltelin.adapters.RecyclerViewHolder;
import com.weltelin.fragments.BlogFragment2;
import com.weltelin.fragments.NewsDigestFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** News digest and blogs tabs, Home's search box, reading an article and sharing it. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {

    HomeActivity home;

    @Before
    public void logInAndOpenHome() {
        home = TestSupport.home();
    }

    private View page(Class<? extends Fragment> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        throw new AssertionError(type.getSimpleName() + " is not in the pager");
    }

    private View openNewsDigest() {
        TestSupport.showTab(home, "news digest");
        ListView list = page(NewsDigestFragment.class).findViewById(R.id.listArticles);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return page(NewsDigestFragment.class);
    }

    private RecyclerView blogs() {
        TestSupport.showTab(home, "blogs");
        RecyclerView list = page(BlogFragment2.class).findViewById(R.id.listBlogs);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    private static String title(View row) {
        return text(row, R.id.articleTitle);
    }

    private static RecyclerViewHolder post(RecyclerView list, int i) {
        RecyclerViewHolder holder = (RecyclerViewHolder) list.getAdapter().createViewHolder(list, 1);
        list.getAdapter().bindViewHolder(holder, i);
        return holder;
    }

    private static boolean loaded(ListView list, String firstTitle) {
        return list.getAdapter() != null && list.getAdapter().getCount() > 0 && title(row(list, 0)).equals(firstTitle);
    }

    private void search(String keyword) {
        EditText box = home.findViewById(R.id.searchText);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    /** Taps the first article of the latest issue and opens the screen it starts. */
    private ArticlesDetailsActivityv2 readFirstArticle() {
        ListView list = openNewsDigest().findViewById(R.id.listArticles);
        list.performItemClick(row(list, 0), 0, 0);
        return TestSupport.start(home, ArticlesDetailsActivityv2.class);
    }

    @Test
    public void newsDigestShowsTheLatestIssueAndACoverOrArchiveLoadsThatIssue() {
        View nd = openNewsDigest();
        ListView list = nd.findViewById(R.id.listArticles);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Turmeric, the golden root", title(row(list, 0)));
        assertEquals("december", text(nd, R.id.archivePublished1));
        assertEquals("november", text(nd, R.id.archivePublished2));
        assertEquals("october", text(nd, R.id.archivePublished3));

        nd.findViewById(R.id.archive2).performClick();
        TestSupport.waitFor(() -> loaded(list, "Calamansi: vitamin C close to home"));

        nd.findViewById(R.id.archive4).performClick();
        assertEquals(View.VISIBLE, nd.findViewById(R.id.layoutMoreIssues).getVisibility());
        GridView archives = nd.findViewById(R.id.gridArchives);
        assertEquals(4, archives.getAdapter().getCount());
        archives.performItemClick(null, 3, 0);
        TestSupport.waitFor(() -> loaded(list, "Back to school lunch boxes"));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, nd.findViewById(R.id.layoutMoreIssues).getVisibility());
    }

    @Test
    public void leavingHomeBeforeTheNewsDigestAnswersDropsTheLateAnswer() {
        ActivityController<HomeActivity> host = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(Robolectric.buildActivity(LoginActivity.class).setup().get()).getNextStartedActivity()).setup();
        home = host.get();
        blogs(); // the blogs tab has its answer, so only the issue's is still on its way
        TestSupport.showTab(home, "news digest");
        host.pause().stop().destroy();
        // the issue's answer arrives after the tab has left its activity
        TestSupport.settle();
    }

    @Test
    public void blogsShowEveryPostAndACategoryLoadsItsPostsAndScrollingShowsTenMore() {
        RecyclerView list = blogs();
        View page = page(BlogFragment2.class);
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("healthy eating", text(page, R.id.categoryName1));
        assertEquals(4, ((GridView) page.findViewById(R.id.gridCategories)).getAdapter().getCount());

        NestedScrollView scroll = page.findViewById(R.id.scrollBlogs);
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        assertEquals(21, list.getAdapter().getItemCount());

        page.findViewById(R.id.category2).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 6);
        assertEquals("blogs (fitness)", text(page, R.id.relatedBlogs));
        assertEquals(4, ((ViewFlipper) page.findViewById(R.id.viewFlipper)).getChildCount());
        assertEquals("A ten minute morning workout", post(list, 0).articleTitle.getText().toString());
    }

    @Test
    public void homesSearchBoxSearchesTheNewsDigestAndCancelCloses() {
        ListView results = openNewsDigest().findViewById(R.id.searchResults);
        search("turmeric");
        TestSupport.waitFor(() -> results.getVisibility() == View.VISIBLE && results.getAdapter() != null);
        assertEquals(2, results.getAdapter().getCount());
        assertEquals("Turmeric, the golden root", title(row(results, 0)));
        assertEquals("Golden milk with turmeric and ginger", title(row(results, 1)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        home.findViewById(R.id.cancel).performClick();
        assertEquals(View.GONE, results.getVisibility());
    }

    @Test
    public void homesSearchBoxSearchesTheBlogs() {
        blogs();
        ListView results = page(BlogFragment2.class).findViewById(R.id.searchResults);
        search("GINGER");
        TestSupport.waitFor(() -> results.getVisibility() == View.VISIBLE && results.getAdapter() != null);
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("Ginger tea for cold mornings", title(row(results, 0)));
    }

    @Test
    public void aSearchWithNoMatchShowsAnEmptyList() {
        ListView results = openNewsDigest().findViewById(R.id.searchResults);
        search("durian");
        TestSupport.waitFor(() -> results.getAdapter() != null);
        assertEquals(0, results.getAdapter().getCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, TestSupport.alertMessage());
    }

    @Test
    public void anArticleShowsItsTitleBannerAndTextAndBackClosesIt() {
        ArticlesDetailsActivityv2 article = readFirstArticle();
        assertEquals("news digest", text(article, R.id.header));
        assertEquals("Turmeric\nthe golden root", text(article, R.id.mainArticleName));
        assertEquals("banner-december-2026.jpg", article.getIntent().getStringExtra("bannerImage"));
        String html = shadowOf((WebView) article.findViewById(R.id.webViewDetails)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Turmeric has been used in kitchens for centuries."));

        click(article, "back");
        assertTrue(article.isFinishing());
    }

    @Test
    public void closingAnArticleStopsItsVolleyThreads() {
        ListView list = openNewsDigest().findViewById(R.id.listArticles);
        list.performItemClick(row(list, 0), 0, 0);
        long before = TestSupport.volleyThreads();
        ActivityController<ArticlesDetailsActivityv2> article =
                Robolectric.buildActivity(ArticlesDetailsActivityv2.class, shadowOf(home).getNextStartedActivity()).setup();
        article.pause().stop().destroy();
        TestSupport.waitFor(() -> TestSupport.volleyThreads() <= before);
    }

    @Test
    public void aBlogPostOpensAsLifestyleBlogs() {
        RecyclerView list = blogs();
        post(list, 0).cell1.performClick();
        assertEquals("images/blog/slides/healthy-eating.jpg", shadowOf(home).getNextStartedActivity().getStringExtra("bannerImage"));
        post(list, 1).cell1.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals("images/blog/slides/fitness.jpg", next.getStringExtra("bannerImage"));
        ArticlesDetailsActivityv2 article = Robolectric.buildActivity(ArticlesDetailsActivityv2.class, next).setup().get();
        assertEquals("lifestyle blogs", text(article, R.id.header));
        assertEquals("A ten minute morning workout", text(article, R.id.mainArticleName));
    }

    @Test
    public void leavingHomeWhileTheBlogsLoadDropsTheirLateAnswer() {
        ActivityController<HomeActivity> again = Robolectric.buildActivity(HomeActivity.class, home.getIntent()).setup();
        TestSupport.showTab(again.get(), "blogs");
        again.pause().stop().destroy();
        TestSupport.settle();
    }

    @Test
    public void anArticleRecreatedWhileFacebooksDialogShowsTakesItsAnswer() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        ListView list = openNewsDigest().findViewById(R.id.listArticles);
        list.performItemClick(row(list, 0), 0, 0);
        ActivityController<ArticlesDetailsActivityv2> article =
                Robolectric.buildActivity(ArticlesDetailsActivityv2.class, shadowOf(home).getNextStartedActivity()).setup();
        click(article.get(), "facebook");
        int requestCode = shadowOf(article.get()).getNextStartedActivityForResult().requestCode;
        // the screen is rotated while Facebook's dialog shows; the member then cancels the share
        article.recreate();
        shadowOf(article.get()).callOnActivityResult(requestCode, Activity.RESULT_CANCELED, new Intent());
        assertEquals("Turmeric\nthe golden root", text(article.get(), R.id.mainArticleName));
    }

    @Test
    public void sharingStartsTheChooserFacebooksDialogAndATweet() throws Exception {
        // INTERNET is a normal permission, granted on install
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        ArticlesDetailsActivityv2 article = readFirstArticle();
        String link = "https://www.storefront.example/newsdigest/december-2026/turmeric-the-golden-root";
        View share = article.findViewById(R.id.share);
        long t = SystemClock.uptimeMillis();
        share.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        share.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent chooser = shadowOf(article).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(link, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Turmeric, the golden root", send.getStringExtra(Intent.EXTRA_SUBJECT));

        click(article, "facebook");
        Intent facebook = shadowOf(article).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());

        click(article, "twitter");
        Intent tweet = shadowOf(article).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        assertEquals("https://twitter.com/intent/tweet?text=Turmeric%2C+the+golden+root&url="
                + java.net.URLEncoder.encode(link, "UTF-8"), tweet.getDataString());
    }
}
