/*
 * Tests the Shikimori achievements screen that is opened from MainActivity's toolbar. Setup builds
 * MainActivity, stores user id 1 and the server settings, clicks the achievements menu item and
 * waits until the adapter has items. rows() binds each adapter position into a fresh view holder
 * and reads its text. This lets the whole list be compared with ROWS whether or not the
 * RecyclerView has laid each row out. The tests cover a card's link and rotation, collapsing a
 * section, a failed refresh, and a recycled card holder.
 */
package com.welvovio.apps.anilabx3.fragments.shikimori;

import static com.welvovio.apps.anilabx3.network.ShikimoriLibApiTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvovio.api.shikimori.ShikimoriApi;
import com.welvovio.apps.anilabx3.AniLabXApplication;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.Servers;

/** The achievements of sample_user (id 1), opened from MainActivity's toolbar, against the stand-in Shikimori. */
@RunWith(RobolectricTestRunner.class)
public class ShikimoriAchievementsFragmentTest {

    /**
     * The expected rows in adapter order: each header reads its title followed by its count, for
     * example "Common 1/2", and it is followed by its cards' titles. This gives three headers and
     * four cards.
     */
    private static final List<String> ROWS = List.of("Franchises 1/1", "Cowboy Journey",
            "Common 1/2", "Beginner", "Long runner", "Genres 1/1", "Jester");

    private ActivityController<MainActivity> controller;
    private ShikimoriAchievementsFragment achievements;

    @Before
    public void openTheAchievementsFromTheToolbar() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the work posted while the activity started, before the preferences below are
        // written.
        shadowOf(Looper.getMainLooper()).idle();
        android.content.SharedPreferences.Editor editor = AniLabXApplication.prefs.edit().putInt("shikimori_user_id", 1);
        Servers.start().forEach(editor::putString);
        editor.commit();
        shadowOf(controller.get()).clickMenuItem(R.id.achievements);
        achievements = shownScreen();
        // The achievements load off the main thread, so setup waits until the adapter reports at
        // least one item.
        waitFor(() -> achievements.adapter.getItemCount() > 0);
    }

    private ShikimoriAchievementsFragment shownScreen() {
        // Idling first lets any pending fragment transaction finish, so the container holds the
        // newly shown fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return (ShikimoriAchievementsFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Each row as the list binds it: a header's title and count, a card's title. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < achievements.adapter.getItemCount(); i++) {
            // A new holder is created and bound for each position, so rows outside the visible
            // area are read too.
            RecyclerView.ViewHolder row = achievements.adapter.createViewHolder(achievements.mAchievementsRecycler,
                    achievements.adapter.getItemViewType(i));
            achievements.adapter.bindViewHolder(row, i);
            // A SectionViewHolder is a header; any other holder is an achievement card.
            rows.add(row instanceof ShikimoriAchievementsFragment.SectionViewHolder
                    ? text(row.itemView, R.id.title) + " " + text(row.itemView, R.id.subtitle)
                    : text(row.itemView, R.id.achievement_title));
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsASectionPerCategoryOpensACardsPageAndKeepsTheListOnRotation() {
        assertEquals(ROWS, rows());
        String mirror = AniLabXApplication.prefs.getString(ShikimoriApi.MIRROR_SETTING, "");
        // Position 1 is the first card, "Cowboy Journey", under the franchises header. Clicking it
        // starts an ACTION_VIEW intent whose address is the current mirror followed by the
        // achievement's path.
        achievements.mAchievementsRecycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent page = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(mirror + "/achievements/franchise/cowboy_journey", page.getDataString());

        // Nothing answers any more: the turned screen shows the saved list
        AniLabXApplication.prefs.edit().putString(ShikimoriApi.MIRROR_SETTING, "http://127.0.0.1:1").commit();
        // After recreate() the fragment is read again. It must show the same rows with the error
        // view gone, even though the mirror now fails, so the list comes from saved state.
        controller.recreate();
        achievements = shownScreen();
        assertEquals(ROWS, rows());
        assertEquals(View.GONE, achievements.mAchievementsErrorView.getVisibility());
    }

    @Test
    public void tappingAHeaderCollapsesItsSectionAndTappingAgainExpandsIt() {
        RecyclerView.ViewHolder header = achievements.mAchievementsRecycler.findViewHolderForAdapterPosition(0);
        // Clicking header 0 collapses the franchises section. Row 0 stays "Franchises 1/1", and
        // row 1 becomes the next header because the section's single card is hidden. The lock icon
        // switches to the closed drawable.
        header.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ROWS.subList(0, 1), rows().subList(0, 1));
        assertEquals("Common 1/2", rows().get(1));
        ShikimoriAchievementsFragment.SectionViewHolder section = (ShikimoriAchievementsFragment.SectionViewHolder) header;
        assertEquals(R.drawable.ic_lock_drop_closed_white, shadowOf(section.lockIcon.getDrawable()).getCreatedFromResId());

        // A second click on the same holder expands the section again, restoring all seven rows
        // and the open lock icon.
        header.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ROWS, rows());
        assertEquals(R.drawable.ic_lock_drop_opened_white, shadowOf(section.lockIcon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aRefreshThatFailsShowsTheErrorViewAndTheSnackbar() throws Exception {
        // Pointing the mirror at an address that refuses connections makes the refresh fail.
        AniLabXApplication.prefs.edit().putString(ShikimoriApi.MIRROR_SETTING, "http://127.0.0.1:1").commit();
        achievements.onRefresh();
        // A failed refresh shows the error view with its not-found title, hides the recycler and
        // shows the load-error snackbar.
        waitFor(() -> achievements.mAchievementsErrorView.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, achievements.mAchievementsErrorView.getVisibility());
        assertEquals(controller.get().getString(R.string.anilab_post_not_foundt), achievements.mAchievementsErrorView.getTitle());
        assertEquals(View.GONE, achievements.mAchievementsRecycler.getVisibility());
        // The snackbar's text view is found in the window's decor view by the Material library's
        // id.
        View snackbar = controller.get().getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(controller.get().getString(R.string.err_msg_load_achievements), ((TextView) snackbar).getText().toString());
    }

    @Test
    public void aCardReboundToALevelZeroAchievementKeepsThePlaceholder() throws Exception {
        // Position 3 is the card "Beginner" and position 4 is "Long runner". Binding the same
        // holder to 3 and then to 4 is how the list reuses a holder.
        RecyclerView.ViewHolder card = achievements.adapter.createViewHolder(achievements.mAchievementsRecycler,
                achievements.adapter.getItemViewType(3));
        achievements.adapter.bindViewHolder(card, 3);
        achievements.adapter.bindViewHolder(card, 4);
        // Forty rounds of 25 ms sleep plus an idle give any image load started for position 3
        // about one second to post its result.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // assertSame requires the icon to still be the fragment's own placeholder drawable, so
        // nothing loaded for the earlier binding replaced it.
        assertSame(achievements.placeholder, ((ShikimoriAchievementsFragment.AchievementViewHolder) card).icon.getDrawable());
    }
}
