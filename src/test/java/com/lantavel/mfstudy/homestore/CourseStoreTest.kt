/*
 * Hosts CourseStoreFragment in a bare AppCompatActivity and walks its menus: the category tabs
 * from v1/category/navbar, a parent category's sub-menu, one subcategory, a second tab and a goods
 * row opening its buy page. goodsQueries splits each v1/category/goods query into a set, so checks
 * do not depend on parameter order. Each step compares the last goods query and the list texts,
 * which shows the list is reloaded for every choice.
 */
package com.lantavel.mfstudy.homestore

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.account.Account
import com.lantavel.mfstudy.ui.activity.MFDWebViewActivity
import com.lantavel.mfstudy.ui.fragment.CourseStoreFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The course store page (v1/category/navbar, v1/category/goods), an item opening its buy
 * page. No screen of the app hosts the page, so the test shows it in a bare activity, as a tab
 * page is shown.
 */
@RunWith(RobolectricTestRunner::class)
class CourseStoreTest {
    @get:Rule
    val rule = ServerRule()

    /**
     * Each query becomes a set, so "page=1&category_id=1" and "category_id=1&page=1" compare
     * equal.
     */
    private fun goodsQueries() = Account.requests(rule, "v1/category/goods").map { it.query.split("&").toSet() }

    @Test
    fun categoriesAndSubCategoriesListTheirGoodsAndAGoodsOpensItsBuyPage() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow attaches the fragment synchronously, so its views exist when it is looked up
        // just below.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, CourseStoreFragment()).commitNow()
        Screens.idle()
        val page = host.findViewById<View>(R.id.multipleStatusView)
        val goods = page.findViewById<android.view.ViewGroup>(R.id.mRecyclerView)

        assertTrue(Account.requests(rule, "v1/category/navbar").isNotEmpty())
        assertEquals(listOf("初级会计", "中级会计"), Screens.texts(page.findViewById(R.id.tabLayout)))
        // The first category is a parent: its sub-menu opens and all its goods are listed.
        assertEquals(setOf("category_id=1", "page=1"), goodsQueries().last())
        // Category 1 is a parent, so its sub-menu is shown with "全部" first, ahead of its children.
        assertEquals(listOf("全部", "会计实务", "经济法基础"), Screens.texts(page.findViewById(R.id.fvSubMenu)))
        assertTrue(Screens.texts(goods).containsAll(listOf("初级会计实务精讲班", "经济法基础冲刺班")))

        Store.tapRow(page.findViewById(R.id.menusRecyclerView), "经济法基础")
        // Choosing a child asks for its own category id, 12, and hides the sub-menu. The list then
        // holds only that child's goods.
        assertEquals(setOf("category_id=12", "page=1"), goodsQueries().last())
        assertEquals(View.GONE, page.findViewById<View>(R.id.fvSubMenu).visibility)
        assertTrue(Screens.texts(goods).contains("经济法基础冲刺班"))
        assertTrue(!Screens.texts(goods).contains("初级会计实务精讲班"))

        Screens.tapText(page.findViewById(R.id.tabLayout), "中级会计")
        // Switching tabs asks the second top category, id 2, still at page 1.
        assertEquals(setOf("category_id=2", "page=1"), goodsQueries().last())
        assertTrue(Screens.texts(goods).contains("中级会计实务全程班"))

        Store.tapRow(goods, "中级会计实务全程班")
        val web = shadowOf(host).nextStartedActivity
        assertEquals(MFDWebViewActivity::class.java.name, web.component!!.className)
        // The buy page is the test server's base URL plus the goods id, 503 for this row.
        assertEquals(rule.server.baseUrl() + "goods/503", web.getStringExtra("webURL"))
    }
}
