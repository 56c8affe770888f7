/*
 * Builds and posts the app's notifications: an ongoing step-count notification with a drawn
 * progress ring, a sync notification, and a one-off alert raised from an activity. An instance
 * creates its low-importance channel on construction, then reuses one builder and one notification
 * id for every notification it posts, so the step and sync notifications replace each other. The
 * step notification reads today's count from shared preferences, fills a custom RemoteViews
 * layout, and draws the ring into a cached bitmap. The companion object holds channel and builder
 * helpers that callers can use without an instance.
 */
package com.tellalio.android.argus.tracking.steps

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.deeplink.DeepLinkUtils
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity
import com.tellalio.android.argus.secret_settings.SecretSettingsPreferences
import com.tellalio.android.argus.settings.stepcounting.StepCountingSettingsActivity

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.math.max
import kotlin.math.min

/**
 * serviceId is the id passed to notify and cancel, so whichever of the step or sync notification
 * was posted last is the one shown.
 */
class ArgusNotificationManager(private val context: Context, private val serviceId: Int) {
    companion object {
        const val FB_CHANNEL_ID = "TellalioChannelId"
        const val FB_CHANNEL_NAME = "TellalioChannelName"
        const val FB_CHANNEL_DESCRIPTION = "Notification Channel for Tellalio INC"
        const val FB_CHANNEL_GROUP_ID = "TellalioGroupId"
        const val FB_CHANNEL_GROUP_NAME = "TellalioGroupId"
        private const val NOTIFICATION_CHANNEL_ID = "steps_notification"
        private val channelName: CharSequence = "Steps Notification"
        private val LOG_TAG = ArgusNotificationManager::class.java.simpleName
        /**
         * Pattern for createNotificationID: day of month, hour, minute and second, so the id
         * changes once per second.
         */
        const val NOTIFICATION_ID_FORMAT = "ddHHmmss"

        @JvmStatic
        fun createNotificationChannelIfApplicable(context: Context, name: CharSequence?, channelId: String?) {
            // Notification channels are only supported on API 26+.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)  {
                // On API 26+ this creates the channel; a call with an id that already exists is
                // accepted by the system rather than failing.
                val mNotificationManager = context
                        .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                // IMPORTANCE_LOW means no sound, and with lights and vibration turned off the
                // channel stays silent.
                val mChannel = NotificationChannel(channelId,
                        name,
                        NotificationManager.IMPORTANCE_LOW)

                mChannel.enableLights(false)
                mChannel.enableVibration(false)
                mNotificationManager.createNotificationChannel(mChannel)
            }
        }

        /**
         * Unlike createNotificationChannelIfApplicable, there is no API-level check here, so
         * callers must already be on API 26 or later.
         */
        fun createNotificationChannel(context: Context, name: CharSequence?, channelId: String?) {
            // Notification channels are only supported on API 26+.
            val mNotificationManager = context
                    .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val mChannel = NotificationChannel(channelId,
                    name,
                    NotificationManager.IMPORTANCE_LOW)

            mChannel.enableLights(false)
            mChannel.enableVibration(false)
            mNotificationManager.createNotificationChannel(mChannel)
        }

        /**
         * Create and return a new instance of [NotificationCompat.Builder]. Use this instead of
         * creating manually, so API-specific properties such as channelId can
         * be handled in one place.
         */
        @JvmStatic
        fun createNotificationBuilder(context: Context?, channelId: String?): NotificationCompat.Builder {
            // Below API 26 the channel id is dropped, because channels do not exist there; on 26+
            // both arguments are forced non-null and a null throws.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationCompat.Builder(context!!, channelId!!)
            } else {
                NotificationCompat.Builder(context)
            }
        }

        @JvmStatic
        fun createBluetoothPairingNotification(context: Activity, title: String, message: String) {
            // Posts a high-importance alert under the fixed channel id "9999", creating that
            // channel first on API 26+.
            val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Each call gets a new id, unless two calls land in the same second, so earlier alerts
            // stay visible.
            val notificationID = createNotificationID()
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                mNotificationManager.createNotificationChannel(NotificationChannel("9999", "BGM Notification", NotificationManager.IMPORTANCE_HIGH))
            }
            val builder = NotificationCompat.Builder(context, "9999")
                    .setSmallIcon(R.drawable.ic_argus)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setVibrate(longArrayOf(100, 250))
                    .setLights(Color.YELLOW, 500, 5000)
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
            // Reuses the calling activity's own launch intent, so tapping the alert reopens that
            // activity with the intent that started it.
            val intent = PendingIntent.getActivity(context, 0, context.intent, PendingIntent.FLAG_UPDATE_CURRENT)
            builder.setContentIntent(intent)
            mNotificationManager.notify(notificationID, builder.build())
        }

        /**
         * Example: day 5 at 14:30:22 formats as "05143022" and parses to 5143022; the largest
         * value, 31235959, still fits in an Int.
         */
        private fun createNotificationID(): Int {
            val date = Date()
            val formatter = SimpleDateFormat(NOTIFICATION_ID_FORMAT, Locale.FRENCH)
            val dateText = formatter.format(date)
            return Integer.parseInt(dateText)
        }
    }

    /**
     * Drawing objects for the progress ring, created on first use in progressBitmap and then
     * reused on every later call.
     */
    private var mCanvas: Canvas? = null
    private var mGoalBitmap: Bitmap? = null
    private var mGoalBitmapRect: RectF? = null
    private var mGoalProgressPaint: Paint? = null
    private var mGoalProgressRect: RectF? = null
    private var mGoalRingPaint: Paint? = null
    private var mTextColor: Int? = null
    private val notificationManager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * One builder is shared by the step and sync notifications; settings such as ongoing and the
     * content intent stay on it between builds.
     */
    private val mNotificationBuilder = createNotificationBuilder(context, NOTIFICATION_CHANNEL_ID)
    private val secretSettings: SecretSettingsPreferences = SecretSettingsPreferences.getInstance(context.applicationContext)
    private var drawable: Drawable? = null

    init {
        // Runs before any notify, so on API 26+ the channel exists before the builder's channel id
        // is first used.
        createNotificationChannelIfApplicable(context, channelName, NOTIFICATION_CHANNEL_ID)
    }

    fun showActiveStepsNotification(methodName: String?) {
        showStepsNotification(true, methodName)
    }

    fun showStepsNotification(serviceEnabled: Boolean, methodName: String?) {
        notificationManager.notify(serviceId, buildForegroundNotification(serviceEnabled, methodName))
    }

    fun buildForegroundNotification(enabled: Boolean, methodName: String?): Notification {
        setupIcon()
        // Clears any ticker text so that rebuilding the notification does not announce it again.
        mNotificationBuilder.setOngoing(true).setTicker(null)
        val sharedPreferences = context.getSharedPreferences("StepCounterService", Context.MODE_PRIVATE)
        // Reads the count from the "StepCounterService" preferences file; if nothing is stored the
        // count is 0, which draws an empty ring.
        val count = sharedPreferences.getInt("STEPS_TODAY_COUNT_KEY", 0)
        val text = context.getString(R.string.notification_step_counter_steps_format, count)
        val rv = RemoteViews(context.packageName, R.layout.notification_step_counter)
        rv.setTextViewText(R.id.text_view_steps_count, text)
        rv.setImageViewResource(R.id.notification_settings_icon, R.drawable.icon_settings_small)

        // The annotation sits on the local variable and only silences the lint check on the format
        // call below.
        @SuppressLint("StringFormatInvalid")
        val title = context.getString(R.string.notification_step_counter_title, context.getString(R.string.app_name))
        rv.setTextViewText(R.id.text_view_title, title)

        val appIntent = Intent(context, StepCountingSettingsActivity::class.java)
        // Tapping the settings icon inside the custom layout opens StepCountingSettingsActivity;
        // tapping anywhere else uses the content intent set below.
        val appPendingIntent = PendingIntent.getActivity(context.applicationContext, 0, appIntent, 0)
        rv.setOnClickPendingIntent(R.id.notification_settings_icon, appPendingIntent)

        // Creates an explicit intent for an Activity in your app
        val resultIntent = Intent(context, ParseDeepLinkActivity::class.java)
        resultIntent.data = DeepLinkUtils.URI_MY_ACTIVITY

        val resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        mNotificationBuilder.setContentIntent(resultPendingIntent)
        // The count is divided by 10000 and clamped to 0..1; for example, 2500 steps gives 0.25,
        // which becomes a 90 degree arc.
        val progress = min(1.0f, max(count / 10000.toFloat(), 0.0f))
        rv.setImageViewBitmap(R.id.image_view_goal_completion, progressBitmap(progress))
        // When enabled, the ring and the count are shown; otherwise only the paused text is
        // visible.
        rv.setViewVisibility(R.id.image_view_goal_completion, if (enabled) View.VISIBLE else View.GONE)
        rv.setViewVisibility(R.id.text_view_steps_count, if (enabled) View.VISIBLE else View.GONE)
        rv.setViewVisibility(R.id.text_view_steps_paused, if (enabled) View.GONE else View.VISIBLE)
        mNotificationBuilder.setContent(rv)
        val notification = mNotificationBuilder.build()
        setupPriority(notification)
        // This assignment replaces every flag the builder set with exactly these four, marking the
        // notification ongoing, alert-once and not clearable.
        notification.flags = Notification.FLAG_ONGOING_EVENT or Notification.FLAG_ONLY_ALERT_ONCE or Notification.FLAG_NO_CLEAR or Notification.FLAG_FOREGROUND_SERVICE

        return notification
    }

    /**
     * Priority only matters before API 26; from API 26 the channel's importance decides how the
     * notification is ranked.
     */
    private fun setupPriority(rv: Notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rv.priority = Notification.PRIORITY_LOW
        }
    }

    /**
     * The launcher drawable is loaded once and cached; only a BitmapDrawable supplies a large
     * icon, and any other drawable type leaves it unset.
     */
    private fun setupIcon() {
        if (drawable == null) {
            drawable = ResourcesCompat.getDrawable(context.resources, R.mipmap.ic_launcher, null)
        }
        val launcherDrawable = drawable
        if (launcherDrawable != null && launcherDrawable is BitmapDrawable) {
            val bitmap = launcherDrawable.bitmap
            mNotificationBuilder.setLargeIcon(bitmap)
        }
        mNotificationBuilder.setSmallIcon(R.drawable.ic_argus)
    }

    private fun progressBitmap(progress: Float): Bitmap? {
        var progress = progress
        progress = min(1f, max(progress, 0f))
        // Geometry is worked out once: the progress rect is inset by half its stroke so the arc's
        // stroke stays inside the bitmap.
        if (mGoalBitmapRect == null) {
            val bitmapSize = context.resources.getDimensionPixelSize(R.dimen.app_widget_step_counter_goal_view_size).toFloat()
            mGoalBitmapRect = RectF(0f, 0f, bitmapSize, bitmapSize)

            val strokeWidthHalf = context.resources.getDimensionPixelOffset(R.dimen.app_widget_step_counter_goal_progress_stroke) / 2.toFloat()
            mGoalProgressRect = RectF(strokeWidthHalf, strokeWidthHalf, bitmapSize - strokeWidthHalf, bitmapSize - strokeWidthHalf)
        }

        // The bitmap is created again if it was recycled, and a new canvas is bound to it.
        if (mGoalBitmap == null || mGoalBitmap!!.isRecycled) {
            mGoalBitmap = Bitmap.createBitmap(mGoalBitmapRect!!.width().toInt(), mGoalBitmapRect!!.height().toInt(), Bitmap.Config.ARGB_8888)
            mCanvas = Canvas(mGoalBitmap!!)
        }
        // The text color comes from the notification title text appearance, with the step-counter
        // goal color as the fallback when the attribute is missing.
        if (mTextColor == null) {
            // Obtain color from theme
            val a = context.obtainStyledAttributes(R.style.TextAppearance_NotificationTitle,
                    R.styleable.TextAppearance)
            mTextColor = a.getColor(R.styleable.TextAppearance_android_textColor, ContextCompat.getColor(context,
                    R.color.notification_step_counter_goal))
            // The TypedArray must be recycled once the color has been read.
            a.recycle()
        }
        if (mGoalRingPaint == null) {
            mGoalRingPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            mGoalRingPaint!!.style = Paint.Style.STROKE
            mGoalRingPaint!!.color = mTextColor!!
            mGoalRingPaint!!.strokeWidth = context.resources.getDimensionPixelOffset(R.dimen.notification_step_counter_goal_ring_stroke).toFloat()
        }
        if (mGoalProgressPaint == null) {
            mGoalProgressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            mGoalProgressPaint!!.style = Paint.Style.STROKE
            mGoalProgressPaint!!.color = mTextColor!!
            mGoalProgressPaint!!.strokeWidth = context.resources
                    .getDimensionPixelOffset(R.dimen.notification_step_counter_goal_progress_stroke).toFloat()
        }

        // The same bitmap is redrawn on every call, so it is cleared first; without this, earlier
        // arcs would stay visible.
        mCanvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        // The radius is the half-width minus half the ring stroke; for example, a 48 px bitmap
        // with a 4 px stroke gives a radius of 22, which keeps the ring inside the bitmap.
        mCanvas!!.drawCircle(mGoalBitmapRect!!.centerX(), mGoalBitmapRect!!.centerY(), (mGoalBitmapRect!!.centerX() - mGoalRingPaint!!.strokeWidth / 2).toFloat(), mGoalRingPaint!!)
        // The arc starts at -90 degrees, which is 12 o'clock, and sweeps clockwise in proportion
        // to progress.
        mCanvas!!.drawArc(mGoalProgressRect!!,
                -90f,
                360f * progress,
                false,
                mGoalProgressPaint!!)
        return mGoalBitmap
    }

    fun showSyncNotification() {
        if (secretSettings.isSyncNotificationEnabled()) {
            setupIcon()
            // Uses the same id as the step notification, so this replaces it while keeping the
            // builder's earlier ongoing flag and content intent.
            mNotificationBuilder.setContent(RemoteViews(context.packageName, R.layout.notification_sync))
            notificationManager.notify(serviceId, mNotificationBuilder.build())
        }
    }

    fun cancelSyncNotification() {
        // This uses the same setting check as showSyncNotification, and because the id is shared,
        // cancelling also removes a step notification posted under it.
        if (secretSettings.isSyncNotificationEnabled()) {
            notificationManager.cancel(serviceId)
        }
    }
}
