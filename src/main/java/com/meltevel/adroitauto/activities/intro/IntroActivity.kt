/*
 * Runs a four-page intro carousel that steps forward each time the circular progress control is
 * tapped, and leaves for a home screen after the last page or on skip. onCreate connects the
 * ViewPager, a state pager adapter and a dots indicator, then adds three listeners. The
 * page-change listener keeps screenPosition and the progress value in step with the shown page.
 * The click listener reads screenPosition to decide whether to advance or finish. Finishing sets
 * two preference flags, picks the guest or regular home screen by login type, and closes the
 * task's activity stack.
 */
package com.meltevel.adroitauto.activities.intro

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.meltevel.adroitauto.R
import com.meltevel.adroitauto.db.Pref
import com.meltevel.adroitauto.fragments.intro.IntroFragment
import com.meltevel.adroitauto.guestuser.HomeActivity
import com.meltevel.adroitauto.utils.LocaleManager
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator

class IntroActivity : AppCompatActivity() {
    /**
     * Index of the last page reported by onPageSelected; the progress click reads it to choose
     * between advancing and finishing.
     */
    private var screenPosition = 0

    private lateinit var introViewpager: ViewPager
    private lateinit var tvSkip: TextView
    private lateinit var progressIndicator: CircularProgressIndicator
    private lateinit var dotsIndicator: DotsIndicator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LocaleManager.setLocale(this)
        setContentView(R.layout.activity_intro)
        try {
            val adapter = IntroPagerAdapter(supportFragmentManager)
            introViewpager = findViewById<ViewPager>(R.id.intro_viewpager)
            progressIndicator = findViewById<CircularProgressIndicator>(R.id.progressIndicator)
            dotsIndicator = findViewById<DotsIndicator>(R.id.dots_indicator)
            tvSkip = findViewById<TextView>(R.id.tvSkip)
            introViewpager.setAdapter(adapter)
            // Keeps one page on each side of the current one attached.
            introViewpager.setOffscreenPageLimit(1)
            dotsIndicator.setViewPager(introViewpager)

            progressIndicator.setOnClickListener(View.OnClickListener {
                // Pages run 0 to 3, so a tap below 3 moves to the next page. For example, at page
                // 2 it selects page 3, and onPageSelected then sets progress to 100. A tap while
                // on page 3 takes the finish path.
                if (screenPosition < 3) {
                    introViewpager.currentItem = screenPosition + 1
                } else {
                    // Same finishing steps as the skip button. Both flags are stored before the
                    // home screen starts.
                    Pref.getIn().setIntro_flag(true)
                    Pref.getIn().setFirstTimeUserStatus(false)
                    if (Pref.getIn().getLoginType()
                            .equals("guest", ignoreCase = true)
                    ) startActivity(Intent(this@IntroActivity, HomeActivity::class.java))
                    else startActivity(
                        Intent(
                            this@IntroActivity,
                            com.meltevel.adroitauto.activities.HomeActivity::class.java
                        )
                    )
                    overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out)
                    // Finishes this activity and those below it in the task, so Back does not
                    // return to the intro.
                    finishAffinity()
                }
            })


            tvSkip.setOnClickListener {
                Pref.getIn().setIntro_flag(true)
                Pref.getIn().setFirstTimeUserStatus(false)
                if (Pref.getIn().getLoginType()
                        .equals("guest", ignoreCase = true)
                ) startActivity(Intent(this@IntroActivity, HomeActivity::class.java))
                else startActivity(
                    Intent(
                        this@IntroActivity,
                        com.meltevel.adroitauto.activities.HomeActivity::class.java
                    )
                )
                overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out)
                finishAffinity()
            }

            introViewpager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    screenPosition = position

                    // Each page fills a quarter of the indicator: position n gives 25 × (n + 1).
                    // Any other position leaves the progress unchanged.
                    when (position) {
                        0 -> progressIndicator.progress = 25
                        1 -> progressIndicator.progress = 50
                        2 -> progressIndicator.progress = 75
                        3 -> progressIndicator.progress = 100
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
        } catch (e: Exception) {
            val errorMessage = "onCreate: Error=" + e.localizedMessage
        }
    }

    override fun onResume() {
        super.onResume()
        // Applies the locale again whenever the screen returns to the foreground.
        LocaleManager.setLocale(this)
    }

    /**
     * The !! throws if a null manager is passed in.
     */
    private class IntroPagerAdapter(fragmentManager: FragmentManager?) :
        FragmentStatePagerAdapter(fragmentManager!!) {
        /**
         * Only its size is used: four entries, giving getCount() == 4.
         */
        private val fragments: MutableList<IntroFragment> = ArrayList()

        init {
            for (i in 0..3) {
                addIntroFragment(IntroFragment())
            }
        }

        /**
         * Builds the page from getInstance(position) rather than from the list; a null result
         * throws at !!.
         */
        override fun getItem(position: Int): Fragment {
            return IntroFragment().getInstance(position)!!
        }

        override fun getCount(): Int {
            return fragments.size
        }

        fun addIntroFragment(fragment: IntroFragment) {
            fragments.add(fragment)
        }

    }
}
