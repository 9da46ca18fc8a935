/*
 * Builds the help panel: a looping animation above a list of instruction rows, plus a continue
 * button that callers can hide or wire up. Callers configure it through public methods after
 * construction, and each one touches only its own child view. Instruction rows are colored with
 * the session theme's primary color, read again on each bind.
 */
package com.dalratix.docv.capturesdk.feature.help.presentation.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.dalratix.docv.capturesdk.R
import com.dalratix.docv.capturesdk.common.session.SessionManager

/**
 * Compound view that hosts an inflated dalratix_help_layout. All child lookups are made lazily
 * against that inflated view.
 */
internal class HelpLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val view: View by lazy {
        // Inflated with attachToRoot false and added in init, so the layout's root params are
        // applied as a child of this ConstraintLayout; the first access, in init, triggers
        // inflation.
        LayoutInflater.from(context).inflate(R.layout.dalratix_help_layout, this, false)
    }

    private val animationView: LottieAnimationView by lazy { view.findViewById(R.id.animationView) }

    private val guideLine: View by lazy { view.findViewById(R.id.vwGuideLine) }

    private val instructionRoot: ConstraintLayout by lazy { view.findViewById(R.id.clInstrucRoot) }

    private val instructionsList: RecyclerView by lazy { view.findViewById(R.id.rvInstructions) }

    private val continueButton: Button by lazy { view.findViewById(R.id.btnContinue) }

    init {
        // Touching view here forces inflation during construction, so the later lazy child lookups
        // find views that are already attached.
        addView(view)
    }

    fun hideContinueButton() {
        continueButton.visibility = View.GONE
    }

    fun showInstructionPanel() {
        guideLine.visibility = View.VISIBLE
        instructionRoot.background =
            ResourcesCompat.getDrawable(resources, R.drawable.dalratix_top_corner, null)
    }

    fun setAnimation(assetName: String) {
        animationView.setAnimation(assetName)
        // The animation loops until it is stopped or the view goes away.
        animationView.repeatCount = ValueAnimator.INFINITE
        animationView.playAnimation()
    }

    fun setContinueListener(listener: OnClickListener?) {
        this.continueButton.setOnClickListener(listener)
    }

    fun setInstructions(instructions: Array<String>) {
        // Each call replaces the adapter, discarding any rows from an earlier call.
        this.instructionsList.adapter = InstructionAdapter(context, instructions)
    }

    internal inner class InstructionAdapter(context: Context?, private val instructions: Array<String>) :
        RecyclerView.Adapter<InstructionAdapter.InstructionViewHolder>() {
        private val inflater: LayoutInflater = LayoutInflater.from(context)

        inner class InstructionViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            var instructionText: TextView = itemView.findViewById(R.id.tvInstruction)
            var pointerImage: ImageView = itemView.findViewById(R.id.imgPointer)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InstructionViewHolder {
            val view: View = inflater.inflate(R.layout.dalratix_instruction_item, parent, false)
            return InstructionViewHolder(view)
        }


        override fun onBindViewHolder(holder: InstructionViewHolder, position: Int) {
            holder.instructionText.text = instructions[position]
            // Color.parseColor throws IllegalArgumentException if the configured string is not a
            // parseable color.
            holder.instructionText.setTextColor(Color.parseColor(SessionManager.config().theme.primary.color))
            holder.pointerImage.setColorFilter(Color.parseColor(SessionManager.config().theme.primary.color))
        }


        override fun getItemCount(): Int {
            // An empty array yields no rows.
            return instructions.size
        }
    }
}
