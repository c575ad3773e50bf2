/*
 * Builds a reader-page panel that shows an author's avatar, name and note text, and passes taps on
 * it to a NoteClickListener. getView must be called first. It inflates the layout once and caches
 * the child views. refreshTheme, bindAuthor and onClick each return early until that has happened.
 * bindAuthor applies the theme colours before it fills in the avatar and text. refreshTheme can
 * also be called by itself when the reading theme changes.
 */
package app.readtask

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.vellelor.iReaderFree.R
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.extension.view.CircleImageView

/**
阅读页作者说入口
 */
class AuthorNoteView : View.OnClickListener {
    private lateinit var rootLayout : FrameLayout
    private lateinit var authNoteContainer : ConstraintLayout
    private lateinit var tvAuthNoteTitle : TextView
    private lateinit var ivAuthAvatar : CircleImageView
    private lateinit var tvAuthName : TextView
    private lateinit var tvDetailsTextView : TextView
    /**
     * Receives taps on the note container; while it is null, taps are only reported to tracking.
     */
    var listener : NoteClickListener? =null

    private fun inflateLayout(context: Context){
        // The layout is inflated with a null parent, so the caller must attach the view that
        // getView returns.
        val inflate = LayoutInflater.from(context).inflate(R.layout.layout_read_author_note, null)
        rootLayout = inflate.findViewById(R.id.id_root)!!
        authNoteContainer = inflate.findViewById(R.id.id_read_auth_note_container)!!
        tvAuthNoteTitle = inflate.findViewById(R.id.tv_auth_note_title)!!
        ivAuthAvatar = inflate.findViewById(R.id.iv_auth_avatar)!!
        tvAuthName = inflate.findViewById(R.id.tv_auth_name)!!
        tvDetailsTextView = inflate.findViewById(R.id.tv_details)!!
        authNoteContainer.setOnClickListener(this)
    }

    fun getView(context: Context): View {
        // The lateinit check means inflation runs once; later calls with a different Context get
        // the views built from the first one.
        if(!::rootLayout.isInitialized){
            inflateLayout(context)
        }
        return rootLayout
    }

    fun refreshTheme(){
        if(!::rootLayout.isInitialized){
            return
        }
        // With no theme config, the existing colours are kept.
        val themeConfig = PluginRely.getCurrentReadThemeConfig()?: return
        val title:Int
        val content:Int
        val bg:Int
        if(themeConfig.isNightMode){
            title = -0x727273
            // Name and details text reuse the title's RGB with a lower alpha: 192 of 255 in night
            // mode and 140 in day mode.
            content = Color.argb(192,
                Color.red(title),
                Color.green(title),
                Color.blue(title))
            bg = -0xe4e4e5
        }else{
            title = -0x34000000
            content = Color.argb(140,
                Color.red(title),
                Color.green(title),
                Color.blue(title))
            bg = 0xd333333
        }
        // Rounded background with an 8dp corner radius; the first two arguments are passed as 0.
        val bgDrawable = Util.getShapeRoundBg(0,0, Util.dipToPixel2(8),bg)
        authNoteContainer.background = bgDrawable
        tvAuthNoteTitle.setTextColor(title)
        tvAuthName.setTextColor(content)
        tvDetailsTextView.setTextColor(content)

    }

    fun bindAuthor(avatarUrl:String?,authorName:String?,details:String?){
        if(!::rootLayout.isInitialized){
            return
        }
        // The theme is applied first so that the first bind already shows the current colours.
        refreshTheme()
        PluginRely.loadImage(ivAuthAvatar,avatarUrl,0,0,null)
        tvDetailsTextView.text = details
        tvAuthName.text = authorName
    }

    interface NoteClickListener{
        fun onClick()
    }

    override fun onClick(v: View?) {
        // A rapid repeat tap is still reported to tracking but is not forwarded to the listener.
        if(PluginRely.inQuickClick()){
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            return
        }
        if(!::rootLayout.isInitialized){
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            return
        }
        if(v == authNoteContainer){
            listener?.onClick()
        }
        // Every path ends with this tracking call, so each tap is recorded exactly once whichever
        // branch it took.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

}
