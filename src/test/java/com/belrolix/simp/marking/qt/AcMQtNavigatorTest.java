/*
 * Tests AcMQtNavigator, the card screen that AcMQtObjective opens for a result. A card tap returns
 * result code 102 with the card's position, which moves marking to that page. The tests also cover
 * saving the page left by its own state, keeping the grouping when a subjective row comes first,
 * and each card's mark and background for marked, exception and unmarked papers.
 */
package com.belrolix.simp.marking.qt;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralsavia.ansmip.R;
import cn.ralsavia.ansmip.ServerTestBase;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AcMQtNavigatorTest extends ServerTestBase {

    @Before
    public void login() {
        loginAs(1, "teacher1", "123456", 101, "第一实验中学");
    }

    private static GridView cards(Activity nav) {
        return (GridView) nav.findViewById(R.id.gvNav);
    }

    private static View card(Activity nav, int position) {
        return cards(nav).getAdapter().getView(position, null, cards(nav));
    }

    private static String mark(View card) {
        return ((TextView) card.findViewById(R.id.tvItemMark)).getText().toString();
    }

    private static void assertBackground(int mipmap, View card) {
        // Drawables are compared through their constant states, since each getDrawable call
        // returns a new drawable object.
        assertSame(RuntimeEnvironment.getApplication().getDrawable(mipmap).getConstantState(),
                card.findViewById(R.id.llItem).getBackground().getConstantState());
    }

    @Test
    public void cardFromEntryChainMovesMarkingToThatPage() throws Exception {
        AcMQtEntry entry = start(AcMQtEntry.class, AcMQtEntryTest.entryIntent());
        final ListView lv = (ListView) entry.findViewById(R.id.lvQtList);
        waitFor(() -> lv.getAdapter() != null);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.btnBeginMarking).performClick();
        final AcMQtObjective marking = (AcMQtObjective) follow(entry);
        waitFor(() -> AcMQtObjectiveTest.text(marking, R.id.tvNavTxt).equals("1/4"));
        // The first fragment's list holds the first page's rows; populateItems makes Robolectric
        // create its children so that getChildAt finds row 0.
        ListView rows = (ListView) marking.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.lvResultList);
        shadowOf(rows).populateItems();
        rows.getChildAt(0).findViewById(R.id.btnTvWrong).performClick();
        marking.findViewById(R.id.btnNav).performClick();
        // peekNextStartedActivityForResult keeps the request intent, which receiveResult needs
        // later to route the answer back.
        Intent request = shadowOf(marking).peekNextStartedActivityForResult().intent;
        final Activity nav = follow(marking);
        assertTrue(nav instanceof AcMQtNavigator);
        waitFor(() -> cards(nav).getAdapter() != null);
        assertEquals(2, cards(nav).getAdapter().getCount());
        View second = card(nav, 1);
        assertEquals("2", ((TextView) second.findViewById(R.id.tvItemTxt)).getText().toString());
        // The second card carries label 2 and its paper's mark sum of 6.0.
        assertEquals("6.0分", mark(second));
        second.findViewById(R.id.llItem).performClick();
        assertTrue(nav.isFinishing());
        // A card tap finishes the navigator with result code 102 and the chosen position, 1 here.
        assertEquals(102, shadowOf(nav).getResultCode());
        Intent result = shadowOf(nav).getResultIntent();
        assertEquals(1, result.getIntExtra("position", -1));
        // Robolectric does not deliver results by itself, so the test hands the navigator's result
        // to the marking screen.
        shadowOf(marking).receiveResult(request, 102, result);
        waitFor(() -> AcMQtObjectiveTest.text(marking, R.id.tvNavTxt).equals("2/4"));
        assertEquals(1, ((ViewPager) marking.findViewById(R.id.container)).getCurrentItem());
        assertEquals("李华", AcMQtObjectiveTest.text(marking, R.id.tvStuname));
        // the page left through the navigator was saved
        assertEquals("0", server.getData().getJSONArray("papers").getJSONObject(6).getJSONArray("items").getJSONObject(0).getString("stumark"));
    }

    /** 题卡 on the marking screen, then a tap on the card at position; its result is handed back. */
    private void chooseCard(AcMQtObjective marking, int position) throws Exception {
        marking.findViewById(R.id.btnNav).performClick();
        Intent request = shadowOf(marking).peekNextStartedActivityForResult().intent;
        final Activity nav = follow(marking);
        waitFor(() -> cards(nav).getAdapter() != null);
        card(nav, position).findViewById(R.id.llItem).performClick();
        // Result code 102 is the one the navigator sets on a card tap, as the first test asserts.
        shadowOf(marking).receiveResult(request, 102, shadowOf(nav).getResultIntent());
    }

    @Test
    public void pageLeftThroughCardIsSavedByItsOwnStateNotTheChosenCards() throws Exception {
        JSONArray papers = server.getData().getJSONArray("papers");
        // Paper index 7 goes into exception with its first three marks emptied; at the end it must
        // still be in exception and unmarked.
        papers.getJSONObject(7).put("validsta", "30");
        for (int i = 0; i < 3; i++)
            papers.getJSONObject(7).getJSONArray("items").getJSONObject(i).put("stumark", "");
        final AcMQtObjective marking = start(AcMQtObjective.class, AcMQtObjectiveTest.markIntent(12, 1, 4, 3));
        waitFor(() -> AcMQtObjectiveTest.text(marking, R.id.tvNavTxt).equals("1/4"));
        ListView rows = (ListView) marking.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.lvResultList);
        shadowOf(rows).populateItems();
        rows.getChildAt(0).findViewById(R.id.btnTvWrong).performClick();
        chooseCard(marking, 1);
        waitFor(() -> AcMQtObjectiveTest.text(marking, R.id.tvNavTxt).equals("2/4"));
        // Leaving the first page through the card saves the wrong mark into item 0 of paper index
        // 6.
        assertEquals("0", papers.getJSONObject(6).getJSONArray("items").getJSONObject(0).getString("stumark"));
        chooseCard(marking, 0);
        waitFor(() -> AcMQtObjectiveTest.text(marking, R.id.tvNavTxt).equals("1/4"));
        assertEquals("王小明", AcMQtObjectiveTest.text(marking, R.id.tvStuname));
        // After the return to card 0, paper index 7 keeps its exception state and empty mark, so
        // the page left was saved without using the chosen card's state.
        assertEquals("30", papers.getJSONObject(7).getString("validsta"));
        assertEquals("", papers.getJSONObject(7).getJSONArray("items").getJSONObject(0).getString("stumark"));
    }

    @Test
    public void subjectiveRowBeforeItsPapersObjectiveRowsKeepsGrouping() throws Exception {
        // Setting marktypeid 1 on the first item of testpaper index 1 puts a subjective row before
        // the objective rows, yet the navigator must still show 4 cards.
        server.getData().getJSONArray("testpapers").getJSONObject(1).getJSONArray("items").getJSONObject(0).put("marktypeid", 1);
        final Activity nav = start(AcMQtNavigator.class, new Intent().putExtra("tpid", 12).putExtra("tpqtypeid", 1));
        waitFor(() -> cards(nav).getAdapter() != null);
        assertEquals(4, cards(nav).getAdapter().getCount());
    }

    @Test
    public void cardsShowMarkedSumExceptionOrUnmarkedAndExitCloses() throws Exception {
        JSONArray papers = server.getData().getJSONArray("papers");
        // These three edits set up a fractional mark, an exception state and a paper held by
        // teacher1 for type 1, the cases the first three cards then show.
        papers.getJSONObject(6).getJSONArray("items").getJSONObject(0).put("stumark", "0.5");
        papers.getJSONObject(7).put("validsta", "30");
        papers.getJSONObject(8).getJSONObject("qtusers").put("1", "teacher1");
        final Activity nav = start(AcMQtNavigator.class, new Intent().putExtra("tpid", 12).putExtra("tpqtypeid", 1));
        waitFor(() -> cards(nav).getAdapter() != null);
        View marked = card(nav, 0), exception = card(nav, 1), unmarked = card(nav, 2);
        assertEquals("3.5分", mark(marked));
        assertBackground(R.mipmap.nav_slcted, marked);
        assertEquals("", mark(exception));
        assertBackground(R.mipmap.exp_slcted, exception);
        assertEquals("", mark(unmarked));
        assertBackground(R.mipmap.nav, unmarked);
        exception.findViewById(R.id.llItem).performClick();
        // Tapping an exception card also returns validsta 30 in the result intent.
        assertEquals("30", shadowOf(nav).getResultIntent().getStringExtra("validsta"));
        // A fresh navigator is needed to test the exit button, since the first one already
        // finished on the card tap.
        final Activity again = start(AcMQtNavigator.class, new Intent().putExtra("tpid", 12).putExtra("tpqtypeid", 1));
        again.findViewById(R.id.ivExit).performClick();
        assertTrue(again.isFinishing());
    }
}
