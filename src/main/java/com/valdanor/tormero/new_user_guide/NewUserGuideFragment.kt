/*
 * Shows a three-step onboarding overlay on top of this fragment's own root view. Each call to
 * goToStep removes the previous tip view, inflates the layout for the requested step, and sets up
 * its skip and next buttons with listeners built from the same GuideHolder. On compact screens it
 * shrinks one margin for steps 1 and 2. dismiss removes the whole fragment. The fragment passes
 * itself to each GuideHolder as guideInterface, so the holder gets this fragment as its
 * GuideCallback.
 */
package com.valdanor.tormero.new_user_guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.guide.GuideCallback
import app.guide.GuideCloseListener
import app.guide.GuideHolder
import app.guide.GuideNextListener
import com.valdanor.pinduoduo.basekit.util.ScreenUtil
import com.valdanor.core.log.Logger
import com.valdanor.tormero.ui_controller.fragment.BaseFragment
import com.valdanor.router.annotation.Route

@Route(value = ["new_user_guide"])
class NewUserGuideFragment : BaseFragment(), GuideCallback {

    companion object {
        private const val TAG = "NewUserGuideFragment"

    }

    /**
     * The holder of the step now on screen; goToStep reads it to remove that tip view before
     * adding the next one.
     */
    private var currentGuide : GuideHolder? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        goToStep(0)
    }

    override fun goToStep(nextIndex: Int) {
        Logger.i(TAG, "showNextGuide index=$nextIndex")
        // On the first call currentGuide is null, so nothing is removed; on later calls this keeps
        // a single tip view in the container.
        currentGuide?.container?.removeView(currentGuide?.tipView)
        val guide = GuideHolder(
            guideId = when(nextIndex){
                0 -> R.layout.new_user_guide_view_0
                1 -> R.layout.new_user_guide_view_1
                2 -> R.layout.new_user_guide_view_2
                else -> throw IllegalArgumentException("illegal index $nextIndex when getLayoutByIndex")
            },
            container = view as ViewGroup,
            step = nextIndex,
            total = 3,
            guideInterface = this
        )

        // With total fixed at 3, only step 2 counts as the last step.
        val isLastStep = guide.step == guide.total - 1
        val tipView = LayoutInflater.from(guide.container.context)
            .inflate(guide.guideId, guide.container, false)
        guide.tipView = tipView
        val skipBtn: View = tipView.findViewById(R.id.new_user_guide_skip_btn)
        val nextBtn: TextView = tipView.findViewById(R.id.new_user_guide_next_btn)
        // Step 0 shows "下一步(1/3)" and step 2 shows "知道了(3/3)", because the counter is step + 1.
        nextBtn.text =
            "${if (isLastStep) "知道了" else "下一步"}(${guide.step + 1}/${guide.total})"
        skipBtn.setOnClickListener(GuideCloseListener(guide))
        nextBtn.setOnClickListener(GuideNextListener(guide, isLastStep))
        // compact layouts shrink the step-specific margins
        if (guide.isSmallScreen) {
            when (guide.step) {
                1 -> {
                    (tipView.findViewById<View>(R.id.new_user_guide_guide_image).layoutParams
                            as ViewGroup.MarginLayoutParams).topMargin =
                        (ScreenUtil.dpToPx(150f) * 0.89).toInt()
                }
                2 -> {
                    (tipView.findViewById<View>(R.id.new_user_guide_next_btn).layoutParams
                            as ViewGroup.MarginLayoutParams).bottomMargin =
                        (ScreenUtil.dpToPx(100f) * 0.89).toInt()
                }
            }
        }

        guide.apply {
            this.container.addView(this.tipView)
        }
        // Stored only after the view is added, so the next goToStep removes this view.
        currentGuide = guide
    }

    override fun dismiss() {
        Logger.i(TAG, "dismissGuide")
        // commitAllowingStateLoss lets the removal go through even after the activity's state has
        // been saved.
        requireActivity().supportFragmentManager.beginTransaction().remove(this)
            .commitAllowingStateLoss()
    }

    override fun isLoginRequired(): Boolean {
        Logger.i(TAG, "onBackPressed")
        requireActivity().supportFragmentManager.beginTransaction().remove(this)
            .commitAllowingStateLoss()
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewDestroyed() {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_new_user_guide,container,false)
        // 拦截一下touch时间，不往下分发
        view.setOnClickListener(NoOpClickListener)
        return view
    }

}
