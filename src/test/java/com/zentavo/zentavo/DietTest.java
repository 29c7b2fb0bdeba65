/*
 * Robolectric tests of the diet flow, checked both on screen and in the rows of server.store:
 * following a template plan, changing, unfollowing, upgrading and re-dating it, and reading the
 * recipes of the day it sets. Static helpers drive screens as a user would, by walking the view
 * tree for visible text, popup windows and date pickers. idle() advances the main looper one
 * simulated second at a time so queued callbacks run. Each test signs in first, most as a premium
 * user, then chains followTemplate(), home() and the recipe screens.
 */
package com.zentavo.zentavo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import server.Store;
import toplogic.TLStorage;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DietTest extends AppTest {

    /**
     * Advances the main looper's clock by one second and runs whatever falls due in that time; the
     * waiting helpers below call it on each try.
     */
    static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The first shown view whose text is the given one, waiting for it. */
    static View shown(Activity a, String text) {
        return shown(a, text, false);
    }

    /** The same, scrolling each list to its last row first, as a user scrolls down. */
    static View shown(Activity a, String text, boolean toEnd) {
        // A one-element array lets the lambda passed to waitFor hand the found view back out. Each
        // try can scroll every list down, then idles and searches the whole window again, so a row
        // that is laid out late is still found.
        final View[] v = new View[1];
        waitFor(() -> {
            if (toEnd) {
                toEnd(a.getWindow().getDecorView());
            }
            idle();
            return (v[0] = withText(a.getWindow().getDecorView(), text)) != null;
        });
        return v[0];
    }

    /**
     * Depth-first over the tree: each RecyclerView that has an adapter scrolls to its last
     * position, so an adapter of 5 items scrolls to position 4. Its children are then visited too,
     * so nested lists are reached.
     */
    static void toEnd(View v) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
            ((RecyclerView) v).scrollToPosition(((RecyclerView) v).getAdapter().getItemCount() - 1);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            toEnd(((ViewGroup) v).getChildAt(i));
        }
    }

    /**
     * Depth-first search for a TextView that is shown and whose text equals the string exactly;
     * hidden views and partial matches are skipped, and the first match in child order wins.
     * Returns null when nothing matches, which unfollowPlan uses to assert that a recipe is gone.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row of a list that holds the view. */
    static View row(View v) {
        // Climbs until the parent is a RecyclerView, so the view returned is the row itself; the
        // view passed in must lie inside a RecyclerView.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Chooses the item of the popup menu that is shown. */
    static void choose(Activity a, String title) {
        // Idles first so the popup opened by the last click is attached. Popup menus live in their
        // own windows, so every root the window manager holds is searched for its first ListView.
        // The click passes the child at the item's own index, so the item must be among the
        // laid-out rows.
        idle();
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews()) {
            ListView list = find(root, ListView.class);
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i).toString().equals(title)) {
                    list.performItemClick(list.getChildAt(i), i, i);
                    return;
                }
            }
        }
        // Reached only when no window's list has an item with that title.
        throw new AssertionError("no popup item " + title);
    }

    static <T> T find(View v, Class<T> type) {
        // The loop runs only while v itself is not of the type, so an outer match wins over
        // anything inside it; otherwise the first match in depth-first order is returned, or null.
        for (int i = 0; !type.isInstance(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(v) ? type.cast(v) : null;
    }

    static ActivityDietHome home() {
        // setup() takes the activity to resumed; the wait then covers the main container, which is
        // shown only once the screen's data has loaded.
        ActivityDietHome home = Robolectric.buildActivity(ActivityDietHome.class).setup().get();
        waitFor(() -> home.findViewById(R.id.mainContainer).isShown());
        return home;
    }

    /** Answers the latest dialog with its positive button. */
    /** Taps a date field of a dialog and picks the day in the date picker it opens. */
    static void pick(Activity a, Dialog d, int field, LocalDate day) {
        // performClick returns true only when the field has a click listener, so the assertion
        // checks that the field reacts before the picker is looked up.
        assertTrue(d.findViewById(field).performClick());
        idle();
        // The picker is a platform fragment found under its tag. Its months are zero-based, so a
        // month value of 3 is passed as 2; the picker's OK button then applies the day to the
        // field.
        DatePickerDialog picker = (DatePickerDialog) a.getFragmentManager().findFragmentByTag("Datepickerdialog");
        picker.onDayOfMonthSelected(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
    }

    /** Picks today to four weeks on in the template's dates dialog and adds the plan. */
    static void chooseDates(Activity t) {
        // Both dates go to the dialog that is latest when this starts. The end is 27 days after
        // today, so the range spans 28 days counting both ends.
        Dialog dates = ShadowDialog.getLatestDialog();
        pick(t, dates, R.id.txtStartDate, LocalDate.now());
        pick(t, dates, R.id.txtEndDate, LocalDate.now().plusDays(27));
        confirm(dates);
    }

    static void confirm() {
        // Confirms whichever dialog Robolectric saw last, so it must follow directly on the click
        // that opened the dialog.
        confirm(ShadowDialog.getLatestDialog());
    }

    static void confirm(Dialog d) {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The user's plan that the server holds as followed, or null. */
    static JsonObject activePlan(JsonObject user) {
        // Linear scan of the diet_plans table that compares the user id and the status as strings
        // through Store.str. The first plan with status A for the user is returned; a change or an
        // unfollow gives the old plan another status, as the tests below check, so it drops out of
        // this lookup.
        for (JsonObject p : server.store.table("diet_plans")) {
            if (Store.str(p, "user_id").equals(Store.str(user, "id")) && Store.str(p, "status").equals("A")) {
                return p;
            }
        }
        return null;
    }

    /** A premium user's template list, from the diet home, with "Vegetarian Week" chosen. */
    static ActivityTemplateDiet vegetarianWeek() {
        ActivityDietHome home = home();
        // The template block must be visible before its button is clicked.
        assertTrue(home.templateBlock.isShown());
        clickOn(home, "gotoDietTemplate");
        // nextStarted yields the intent the home screen launched, and the template screen is built
        // from it as Android would.
        ActivityTemplateDiet t = Robolectric.buildActivity(ActivityTemplateDiet.class, nextStarted(home)).setup().get();
        Spinner list = t.findViewById(R.id.diet_template);
        // The spinner's adapter is set only once the template list has arrived from the server.
        waitFor(() -> list.getAdapter() != null);
        // Index 2 is the entry that the tests then find saved under the title Vegetarian Week.
        list.setSelection(2);
        return t;
    }

    /**
     * Follows the template "Vegetarian Week" (oatmeal every breakfast) as a premium user does:
     * diet home, template list, today's page, ADD DIET PLAN, Yes. Returns the recipes screen's
     * intent.
     */
    static Intent followTemplate() {
        ActivityTemplateDiet t = vegetarianWeek();
        // The button sits below the day pages, so every list is scrolled to its end before the
        // text is looked for.
        shown(t, "ADD DIET PLAN", true).performClick();
        chooseDates(t);
        // Adding the plan starts the recipes screen; its intent is returned unopened so each
        // caller decides whether to build it.
        Intent recipes = nextStarted(t);
        assertEquals(ActivityRecipeMain.class.getName(), recipes.getComponent().getClassName());
        return recipes;
    }

    @Test
    public void followTemplateMakesItsMealsTheRecipesOfTheDay() {
        JsonObject user = signInPremium();
        Intent recipes = followTemplate();
        assertEquals("Trainer-Designed Nutrition Plan Added Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Vegetarian Week", Store.str(activePlan(user), "title"));
        ActivityRecipeMain main = Robolectric.buildActivity(ActivityRecipeMain.class, recipes).setup().get();
        // The template's breakfast is oatmeal every day, so the first meal tab of today must list
        // it.
        assertNotNull(shown(main, "Oatmeal with Berries"));
    }

    /** A plan the server refuses, here for a sign-in it no longer knows, is not reported as added. */
    @Test
    public void aRefusedPlanIsNotReportedAsAdded() {
        signInPremium();
        ActivityTemplateDiet t = vegetarianWeek();
        // Overwriting the stored reg_id makes the following request carry a sign-in the server
        // does not know, so it refuses the plan.
        new TLStorage(t).setValueString("reg_id", "signed-out");
        shown(t, "ADD DIET PLAN", true).performClick();
        chooseDates(t);
        // Once the template screen shows its content again, no activity may have been started,
        // whereas a success opens the recipes screen.
        waitFor(() -> t.findViewById(R.id.mainContainer).isShown());
        assertNull(shadowOf(t).getNextStartedActivity());
    }

    @Test
    public void dietHomeShowsTheFollowedPlan() {
        signInPremium();
        followTemplate();
        ActivityDietHome home = home();
        assertEquals("Current Plan: Vegetarian Week", home.txtTitle.getText().toString());
        // Builds the expected end as chooseDates picked it, 27 days after today, written as full
        // US month name, unpadded day, comma and four-digit year.
        String end = LocalDate.now().plusDays(27).format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US));
        assertEquals("Valid Till: " + end, home.txtValidity.getText().toString());
        // With a plan followed, the diet button leads straight to the recipes screen.
        clickOn(home, "gotoDiet");
        assertEquals(ActivityRecipeMain.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void templatesArePremium() {
        // A non-premium sign-in, for which the template button opens the premium screen instead of
        // the template list.
        signIn();
        ActivityDietHome home = home();
        clickOn(home, "gotoDietTemplate");
        assertEquals(ActivityTulasiCurrency.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void changePlan() {
        JsonObject user = signInPremium();
        followTemplate();
        JsonObject old = activePlan(user);
        ActivityDietHome home = home();
        // Opens the overflow popup; its items are then picked by title through choose.
        clickOn(home, "showFilterPopup");
        choose(home, "Change Plan");
        Intent i = nextStarted(home);
        // The change screen receives the id of the plan it replaces.
        assertEquals(Store.str(old, "id"), i.getStringExtra("curr_diet_id"));
        // turned before the list comes in, the screen builds its day pages again
        ActivityTemplateDiet t = Robolectric.buildActivity(ActivityTemplateDiet.class, i).setup().recreate().get();
        Spinner list = t.findViewById(R.id.diet_template);
        // The adapter only arrives after the recreate, so the rebuilt screen must still fill the
        // spinner.
        waitFor(() -> list.getAdapter() != null);
        // the plan followed is left out of the choices
        assertEquals(2, list.getAdapter().getCount());
        // Of the two remaining entries, index 1 is the one then found saved as Balanced 7-Day
        // Plan.
        list.setSelection(1);
        shown(t, "CHANGE DIET PLAN", true).performClick();
        chooseDates(t);
        // Takes the recipes screen started once the change is saved.
        nextStarted(t);
        // The row fetched before the change is checked again, so the server's update is expected
        // on that same object.
        assertEquals("R", Store.str(old, "status"));
        assertEquals("Balanced 7-Day Plan", Store.str(activePlan(user), "title"));
    }

    @Test
    public void unfollowPlan() {
        JsonObject user = signInPremium();
        followTemplate();
        JsonObject plan = activePlan(user);
        ActivityDietHome home = home();
        clickOn(home, "showFilterPopup");
        choose(home, "Unfollow Plan");
        confirm();
        // The template block returns once no plan is followed.
        waitFor(() -> home.templateBlock.isShown());
        assertEquals("U", Store.str(plan, "status"));
        // Built without an intent, as the launcher would build it, the recipes screen then shows
        // the empty-meal message and no oatmeal.
        ActivityRecipeMain main = Robolectric.buildActivity(ActivityRecipeMain.class).setup().get();
        shown(main, "No recipes for this meal today.");
        assertNull(withText(main.getWindow().getDecorView(), "Oatmeal with Berries"));
    }

    @Test
    public void upgradeSelfPlan() {
        JsonObject user = signInPremium();
        followTemplate();
        JsonObject plan = activePlan(user);
        // Setting the stored plan to version 0 makes the home screen offer the upgrade banner.
        plan.addProperty("version", "0");
        ActivityDietHome home = home();
        assertTrue(home.upgradeLayout.isShown());
        // refused first, for a sign-in the server no longer knows: the banner stays
        new TLStorage(home).setValueString("reg_id", "signed-out");
        clickOn(home, "upgradePlanProcess");
        confirm();
        // The latest dialog is the confirmation; waiting for it to close lets the refused request
        // finish before the banner is checked.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(home.upgradeLayout.isShown());
        // Restores the user's own reg_id so the second attempt is accepted.
        new TLStorage(home).setValueString("reg_id", Store.str(user, "reg_id"));
        clickOn(home, "upgradePlanProcess");
        confirm();
        waitFor(() -> !home.upgradeLayout.isShown());
        assertEquals("Nutrition Plan Upgraded Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("1", Store.str(plan, "version"));
    }

    @Test
    public void changeEndDate() {
        JsonObject user = signInPremium();
        followTemplate();
        ActivityDietHome home = home();
        String valid = home.txtValidity.getText().toString();
        // the end date left as it is: nothing to save
        clickOn(home, "openEditDatePopoup");
        confirm();
        idle();
        assertEquals("Diet Plan Date has been updated", ShadowToast.getTextOfLatestToast());
        // The validity line stays as it was after confirming the untouched date.
        assertEquals(valid, home.txtValidity.getText().toString());
        clickOn(home, "openEditDatePopoup");
        Dialog d = ShadowDialog.getLatestDialog();
        // Forty days on moves the end past the 27 days chosen when the plan was added.
        LocalDate end = LocalDate.now().plusDays(40);
        pick(home, d, R.id.txtEndDate, end);
        confirm(d);
        // The server keeps the end date as ISO text, which is what LocalDate.toString gives.
        waitFor(() -> Store.str(activePlan(user), "end_date").equals(end.toString()));
        // Only the prefix up to the month name is checked, and the name comes from the screen's
        // own helper with a zero-based month, so the day and year format need not match.
        waitFor(() -> home.txtValidity.getText().toString().startsWith("Valid Till: " + home.hlp.getMonthName(end.getMonthValue() - 1)));
    }

    @Test
    public void recipesOfTheDayPerMeal() {
        signInPremium();
        ActivityRecipeMain main = Robolectric.buildActivity(ActivityRecipeMain.class, followTemplate()).setup().get();
        // Waits for breakfast to load before switching tabs; tab index 3, the fourth meal tab,
        // must list the lentil curry.
        shown(main, "Oatmeal with Berries");
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        assertNotNull(shown(main, "Lentil Curry with Brown Rice"));
    }

    @Test
    public void recordRecipeFollowed() {
        JsonObject user = signInPremium();
        ActivityRecipeMain main = Robolectric.buildActivity(ActivityRecipeMain.class, followTemplate()).setup().get();
        // recepe_taken is the row's answer toggle, and its first child records the recipe as
        // followed.
        ViewGroup toggle = row(shown(main, "Oatmeal with Berries")).findViewById(R.id.recepe_taken);
        toggle.getChildAt(0).performClick();
        waitFor(() -> "Your Response has been Saved Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Takes the first record in recipe_records that belongs to this user.
        JsonObject rec = server.store.table("recipe_records").stream()
                .filter(r -> Store.str(r, "user_id").equals(Store.str(user, "id"))).findFirst().get();
        // Recipe id, meal type and answer are joined so that one assertion checks all three at
        // once.
        assertEquals("1/bf/Y", Store.str(rec, "rc_id") + "/" + Store.str(rec, "type") + "/" + Store.str(rec, "followed"));
    }

    @Test
    public void recipeDetailsAnswerReloadsTheList() {
        signInPremium();
        ActivityRecipeMain main = Robolectric.buildActivity(ActivityRecipeMain.class, followTemplate()).setup().get();
        // Tapping the row starts the details screen for a result.
        row(shown(main, "Oatmeal with Berries")).performClick();
        Intent i = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityRecipeDetails details = Robolectric.buildActivity(ActivityRecipeDetails.class, i).setup().get();
        shown(details, "1 cup rolled oats, 2 cups milk, 1 cup mixed berries, 1 tbsp honey");
        ViewGroup toggle = details.findViewById(R.id.recepe_taken);
        // The second child gives the other answer; the details screen sets its result code once
        // the answer is sent.
        toggle.getChildAt(1).performClick();
        waitFor(() -> shadowOf(details).getResultCode() == ActivityRecipeMain.RECIPE_RESPONSE);
        // Robolectric does not pass results between activities built apart, so the details
        // screen's result is handed to the list here.
        shadowOf(main).receiveResult(i, ActivityRecipeMain.RECIPE_RESPONSE, shadowOf(details).getResultIntent());
        // Repeats idle and lookup until the reloaded row shows its second answer selected.
        waitFor(() -> {
            idle();
            return ((ViewGroup) row(shown(main, "Oatmeal with Berries")).findViewById(R.id.recepe_taken)).getChildAt(1).isSelected();
        });
    }
}
