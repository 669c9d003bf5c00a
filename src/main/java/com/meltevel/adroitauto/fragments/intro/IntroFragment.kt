/*
 * Displays one page of an intro pager, selected by the integer "position" argument that
 * getInstance stores in the fragment's arguments. Position 0 shows only a "how we work" image
 * whose drawable depends on the saved language. Any other position hides that image, shows the
 * title, body and picture group, and fills it through startAnimation with index position minus
 * one. Exceptions during view setup are caught, so a failing step leaves the remaining views
 * unset.
 */
package com.meltevel.adroitauto.fragments.intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.meltevel.adroitauto.R
import com.meltevel.adroitauto.db.Pref
import com.bumptech.glide.Glide

class IntroFragment : Fragment() {
    private var fragmentPosition = 0
    private var TAG = "IntroFragment"

    private lateinit var imgIntro : ImageView
    private lateinit var tvIntroTitle1 : TextView
    private lateinit var tvIntroTitle2 : TextView
    private lateinit var clIntroScreenRestAll : ConstraintLayout
    private lateinit var imgHowWeWork : ImageView

    /**
     * Builds a new IntroFragment rather than configuring this one, so callers must create pages
     * through it for requireArguments in onViewCreated to find "position".
     */
    fun getInstance(position: Int): Fragment? {
        val fragment: Fragment = IntroFragment()
        val args = Bundle()
        args.putInt("position", position)
        fragment.arguments = args
        return fragment
    }

    /**
     * Indexes line up with introTitle and introBody, so startAnimation reads the same slot from
     * all three arrays.
     */
    private val introImages = arrayOf(
        R.drawable.intro_img_1,
        R.drawable.intro_img_2,
        R.drawable.intro_img_3
    )

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_intro, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {

            // Built here rather than as fields because getString needs the fragment attached to a
            // context.
            val introTitle = arrayOf(
                getString(R.string.intro_titles_1),
                getString(R.string.intro_titles_2),
                getString(R.string.intro_titles_3)
            )
            val introBody = arrayOf(
                getString(R.string.intro_sub_titles_1),
                getString(R.string.intro_sub_titles_2),
                getString(R.string.intro_sub_titles_3)
            )

            // Throws when the fragment was not created through getInstance; the catch below then
            // skips all later setup.
            fragmentPosition = requireArguments().getInt("position")
            imgIntro = view.findViewById(R.id.imgIntro)
            tvIntroTitle1 = view.findViewById(R.id.tvIntroTitle1)
            tvIntroTitle2 = view.findViewById(R.id.tvIntroTitle2)
            imgHowWeWork = view.findViewById(R.id.imgHowWeWork)
            clIntroScreenRestAll = view.findViewById(R.id.clIntroScreenRestAll)

            if (fragmentPosition == 0) {


                imgHowWeWork.visibility = View.VISIBLE
                // Only "hi" gets a separate drawable; "en", "te" and any other value load the
                // default image.
                when(Pref.getIn().getLang()){

                    "en" -> {
                       //En
                        Glide.with(requireActivity())
                            .load(R.drawable.ic_how_we_work)
                            .into(imgHowWeWork)
                    }
                    "te" -> {
                        //TE
                        Glide.with(requireActivity())
                            .load(R.drawable.ic_how_we_work)
                            .into(imgHowWeWork)
                    }
                    "hi" -> {
                        //HI
                        Glide.with(requireActivity())
                            .load(R.drawable.ic_how_we_work_hindi)
                            .into(imgHowWeWork)
                    }



                    else -> {
                        //EN
                        Glide.with(requireActivity())
                            .load(R.drawable.ic_how_we_work)
                            .into(imgHowWeWork)
                    }
                }

                clIntroScreenRestAll.visibility = View.GONE

            } else {

                clIntroScreenRestAll.visibility = View.VISIBLE
                imgHowWeWork.visibility = View.GONE


                // Shifts past the how-we-work page, so position 2 gives index 1: intro_titles_2,
                // intro_sub_titles_2 and intro_img_2.
                startAnimation(fragmentPosition - 1, introTitle, introBody)

            }

        } catch (e: Exception) {
          val  msg = "onViewCreated: Error=" + e.localizedMessage
        }


    }

    /**
     * Valid positions are 0 to 2; a larger index throws ArrayIndexOutOfBoundsException, which is
     * caught here, leaving the views unchanged.
     */
    fun startAnimation(
        position: Int,
        introTitle: Array<String>,
        introBody: Array<String>
    ) {
        try {

         tvIntroTitle1.text = introTitle[position]
         tvIntroTitle2.text = introBody[position]
            // Glide.with(this) ties the image load to this fragment's lifecycle, not the
            // activity's.
            Glide.with(this).load(introImages[position]).into(imgIntro)

        } catch (ex : Exception) {
            val x = "startAnimation: Error=" + ex.localizedMessage
        }
    }
}
