/*
 * Checks the start screen, its terms and info pages, the about dialog, the offline, closed and
 * outdated-version notices, and the main tabs with the winners list. Most tests reach the start
 * screen through installMenu and next, then follow each button's started intent to the screen it
 * opens. Server settings for hours, minimum version and failing calls are changed before the
 * screen or check that reads them runs. Background server calls are waited for with idleUntil or
 * awaitMessage.
 */
package hu.jaldarix.pizzaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import hu.jaldarix.AppTest;
import hu.jaldarix.pizzaapp.activity.ActionsListActivity;
import hu.jaldarix.pizzaapp.activity.BasketActivity;
import hu.jaldarix.pizzaapp.activity.CategoryListActivity;
import hu.jaldarix.pizzaapp.activity.InfoActivity;
import hu.jaldarix.pizzaapp.activity.MainActivity;
import hu.jaldarix.pizzaapp.activity.MainTabActivity;
import hu.jaldarix.pizzaapp.activity.ProductListActivity;
import hu.jaldarix.pizzaapp.activity.TermOfUseActivity;
import hu.jaldarix.pizzaapp.application.AppManager;
import hu.jaldarix.rossita.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowTabHost;

/** The main screen, terms of use, info, and the main tabs with the winners. */
public class MainScreenJobTest extends AppTest {

    private MainActivity main() {
        // The activity returned by installMenu starts the main screen, and next moves on to it.
        return next(installMenu(), MainActivity.class);
    }

    @Test
    public void mainScreenOpensMenuFavouritesTermsAndInfo() throws Exception {
        MainActivity main = main();
        assertOnScreen(main, R.id.mainActivityTermOfUseButton);
        click(main, R.id.mainActivityMenuButton);
        next(main, MainTabActivity.class);

        click(main, R.id.mainActivityFavouriteButton);
        Intent favourites = shadowOf(main).peekNextStartedActivity();
        // Favourites open the product list with category_id -1 instead of a real category.
        assertEquals(-1, favourites.getIntExtra("category_id", 0));
        next(main, ProductListActivity.class);

        click(main, R.id.mainActivityTermOfUseButton);
        TermOfUseActivity terms = next(main, TermOfUseActivity.class);
        // The terms screen shows the raw resource file exactly, read here as UTF-8 from the source
        // tree.
        assertEquals(new String(Files.readAllBytes(Paths.get("src/main/res/raw/termofuse")), StandardCharsets.UTF_8),
                text(terms, R.id.termOfUseTextView));
        click(terms, R.id.termofuseBackButton);
        assertTrue(terms.isFinishing());

        click(main, R.id.mainActivityInfoButton);
        InfoActivity info = next(main, InfoActivity.class);
        TextView label = (TextView) info.findViewById(R.id.infoTextView10);
        assertEquals(string(R.string.raw_about_thanks), label.getText().toString());
        // The label uses the app's own font family, checked through the shadow of its typeface.
        ShadowLegacyTypeface font = (ShadowLegacyTypeface) shadowOf(label.getTypeface());
        assertEquals(string(R.string.font_name), font.getFontDescription().getFamilyName());
        click(info, R.id.infoActivityBackButton);
        assertTrue(info.isFinishing());
    }

    @Test
    public void aboutShowsTheVersions() {
        MainActivity main = main();
        // The options menu is built on a fake menu, so the about item can be selected without an
        // action bar.
        RoboMenu menu = new RoboMenu(app);
        main.onCreateOptionsMenu(menu);
        main.onMenuItemSelected(0, menu.findItem(R.id.aboutMenuItem));

        // The about message adds the app and database versions after a blank line.
        assertEquals(string(R.string.dialog_message_about) + "\n\nApp version: 1.0 (v1)\nDatabase version: 1", dialogMessage());
    }

    @Test
    public void offlineWarns() {
        installMenu();
        online(false);
        // Offline, the main screen warns as soon as it starts, with nothing to wait for.
        start(MainActivity.class, null);
        assertEquals(string(R.string.dialog_message_no_internet), dialogMessage());
    }

    @Test
    public void closedShopNoticeStillGoesOn() {
        server.set("hours", "00:00-00:00");
        MainActivity main = main();
        click(main, R.id.mainActivityMenuButton);
        // Closed hours only warn, and dismissing the notice still opens the tabs.
        assertEquals(string(R.string.dialog_message_closed), dialogMessage());
        press(AlertDialog.BUTTON_NEUTRAL);
        next(main, MainTabActivity.class);
    }

    @Test
    public void outdatedVersionOpensTheStore() throws Exception {
        installMenu();
        server.set("minVersion", "2");
        // A minimum version of 2, above the app's own, makes checkVersion flag the app before the
        // main screen starts.
        AppManager.INSTANCE.checkVersion();

        MainActivity main = start(MainActivity.class, null);
        assertEquals(string(R.string.dialog_message_update), dialogMessage());
        // Accepting the update opens the store page for this package and finishes the main screen.
        press(AlertDialog.BUTTON_POSITIVE);

        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(string(R.string.play_store_url) + app.getPackageName(), store.getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void tabsShowMenuActionsAndBasket() {
        MainActivity main = main();
        click(main, R.id.mainActivityMenuButton);
        MainTabActivity tabs = next(main, MainTabActivity.class);
        ShadowTabHost host = shadowOf((TabHost) tabs.findViewById(android.R.id.tabhost));
        assertEquals("menu", host.getCurrentTabSpec().getTag());
        // Each tag must map to its activity and to its own picture selector, so both arrays must
        // keep the same order.
        String[][] expected = {{"menu", CategoryListActivity.class.getName()}, {"action", ActionsListActivity.class.getName()},
            {"basket", BasketActivity.class.getName()}};
        int[] pictures = {R.drawable.tab_image_menu_selector, R.drawable.tab_image_action_selector, R.drawable.tab_image_basket_selector};
        for (int i = 0; i < 3; i++) {
            ShadowTabHost.ShadowTabSpec tab = shadowOf(host.getSpecByTag(expected[i][0]));
            assertEquals(expected[i][1], tab.getContentAsIntent().getComponent().getClassName());
            ImageView picture = (ImageView) tab.getIndicatorAsView().findViewById(R.id.tabImage);
            assertEquals(pictures[i], shadowOf(picture.getDrawable()).getCreatedFromResId());
        }
        click(tabs, R.id.mainTabBackButton);
        assertTrue(tabs.isFinishing());

        // The basken_on extra opens the tabs on the basket tab instead of the menu tab.
        MainTabActivity basketTabs = start(MainTabActivity.class, new Intent(app, MainTabActivity.class).putExtra("basken_on", true));
        assertEquals("basket", shadowOf((TabHost) basketTabs.findViewById(android.R.id.tabhost)).getCurrentTabSpec().getTag());
    }

    @Test
    public void winnersAreListedOrTheirAbsenceOrFailureShown() {
        MainTabActivity tabs = start(MainTabActivity.class, null);
        click(tabs, R.id.mainTabWinnerButton);
        // The winners arrive from the server in the background, and the list dialog appears only
        // once they are in.
        idleUntil(() -> dialog().getListView() != null);
        assertEquals(string(R.string.button_winners), shadowOf(dialog()).getTitle());
        // Each winner is shown as e-mail and prize joined by " - ", in the server's order.
        assertEquals(Arrays.asList("kovacs.anna@example.hu - Családi pizza", "szabo.eva@example.hu - Tiramisu"),
                Arrays.asList(shadowOf(dialog()).getItems()));

        // With no winners the no-lot message shows; with the winner call broken, the remote error
        // shows.
        server.winners().clear();
        click(tabs, R.id.mainTabWinnerButton);
        awaitMessage(string(R.string.dialog_message_no_lot));

        server.set("broken", "androidGetWinner");
        click(tabs, R.id.mainTabWinnerButton);
        awaitMessage(string(R.string.dialog_message_remote_error));
    }

}
