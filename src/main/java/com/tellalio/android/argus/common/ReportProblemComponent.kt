/*
 * Shows a support dialog pinned to the bottom of the screen, with knowledge-base, suggestion,
 * bug-report and cancel options, and acts on the one picked. The component serves as
 * TechnicalSupportPresenter's Screen by exposing the host activity, which lets the bug-report
 * option pass itself and the check-ins to open. Every option dismisses the dialog after acting.
 * Each report call builds a new dialog and new listeners.
 */
package com.tellalio.android.argus.common

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.rate.KnowledgeBaseActivity
import com.tellalio.android.argus.rate.SuggestionActivity
import com.tellalio.android.argus.rate.TechnicalSupportPresenter
import com.tellalio.android.argus.view.CenteredCustomFontView

class ReportProblemComponent(private val activity: Activity) : TechnicalSupportPresenter.Screen {
    override fun getActivity(): Activity = activity

    /**
     * One presenter belongs to the component and is reused by every report call.
     */
    val technicalSupportPresenter: TechnicalSupportPresenter = TechnicalSupportPresenter()
    fun report(checkIns: List<ICheckIn>) {
        // Inflating with a null parent drops the root's layout params, so the window layout below
        // sets the dialog's size instead.
        val view = activity.layoutInflater.inflate(R.layout.custom_dialog_technical_support, null)
        val bottomSheetDialog = Dialog(activity, R.style.MaterialDialogSheet)
        bottomSheetDialog.setContentView(view)
        bottomSheetDialog.setCancelable(true)
        // Full width, content height and bottom gravity make the dialog sit as a sheet along the
        // screen's bottom edge. Each !! throws if the dialog has no window.
        bottomSheetDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        bottomSheetDialog.window!!.setGravity(Gravity.BOTTOM)
        bottomSheetDialog.show()
        val knowledgeBaseIcon: CenteredCustomFontView = bottomSheetDialog.findViewById(R.id.knowledgeBaseIcon) as CenteredCustomFontView
        val suggestionIcon: CenteredCustomFontView = bottomSheetDialog.findViewById(com.tellalio.android.caloriesbuddy.R.id.suggestionIcon) as CenteredCustomFontView
        val reportBugIcon: CenteredCustomFontView = bottomSheetDialog.findViewById(R.id.reportBugIcon) as CenteredCustomFontView
        val cancelIcon: CenteredCustomFontView = bottomSheetDialog.findViewById(com.tellalio.android.caloriesbuddy.R.id.cancelIcon) as CenteredCustomFontView
        // The icon glyphs come from ArgusIconMap by key, and setText shows whatever the map
        // returns for each key.
        knowledgeBaseIcon.setText(ArgusIconMap.instance["knowledge_base"])
        suggestionIcon.setText(ArgusIconMap.instance["technical_suggestion"])
        reportBugIcon.setText(ArgusIconMap.instance["report_bug"])
        cancelIcon.setText(ArgusIconMap.instance["cancel"])
        bottomSheetDialog.findViewById<View>(R.id.knowledgeBase).setOnClickListener(object : View.OnClickListener {
            override fun onClick(clickedView: View) {
                val intent = Intent(activity, KnowledgeBaseActivity::class.java)
                activity.startActivity(intent)
                bottomSheetDialog.dismiss()
            }
        })
        bottomSheetDialog.findViewById<View>(R.id.giveSuggestion).setOnClickListener(object : View.OnClickListener {
            override fun onClick(clickedView: View) {
                val intent = Intent(activity, SuggestionActivity::class.java)
                activity.startActivity(intent)
                bottomSheetDialog.dismiss()
            }
        })
        // The listener captures the checkIns list given to this report call and passes that same
        // list to the presenter when the option is tapped.
        bottomSheetDialog.findViewById<View>(R.id.reportBug).setOnClickListener(object : View.OnClickListener {
            override fun onClick(clickedView: View) {
                technicalSupportPresenter.open(this@ReportProblemComponent, checkIns)
                bottomSheetDialog.dismiss()
            }
        })
        // Cancel only dismisses the dialog. Because setCancelable(true) was called, the back key
        // can also close it.
        bottomSheetDialog.findViewById<View>(R.id.dialogButtonCancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(clickedView: View) {
                bottomSheetDialog.dismiss()
            }
        })
    }
}
