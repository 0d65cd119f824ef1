/*
 * Hosts an AgentWeb page that fills the fragment's layout, loaded from the server_url string with
 * a fixed path appended. The fragment's pause, resume and destroy callbacks are passed on to the
 * web view's lifecycle. Cached data is cleared before the web view is built and again after
 * loading starts, so the page is not shown from stale cache.
 */
package com.example.dengxiaoqing.hydrologyweather.Fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.example.dengxiaoqing.hydrologyweather.R
import com.just.agentweb.AgentWeb
import com.just.agentweb.AgentWebConfig

class FirstFragment : Fragment() {

    var firatlay: RelativeLayout? = null
    var mAgentWeb: AgentWeb? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_first, container, false)
        firatlay = view.findViewById(R.id.firatlay)
        AgentWebConfig.clearDiskCache(getContext())

        // A view made again, as a pager does, gets a new web view, so the previous one is
        // destroyed first.
        mAgentWeb?.webLifeCycle?.onDestroy()
        // Both -1 values are MATCH_PARENT, so the web view fills firatlay. The `!!` requires the
        // inflated layout to contain that id.
        mAgentWeb =
            AgentWeb.with(this).setAgentWebParent(firatlay!!, RelativeLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .createAgentWeb()
                .ready()
                .go(getString(R.string.server_url) + "TZSW/AppMapWind/index.jsp")

        mAgentWeb?.clearWebCache()
        return view

    }

    override fun onPause() {
        mAgentWeb?.webLifeCycle?.onPause()
        super.onPause()

    }

    override fun onResume() {
        mAgentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The web view is torn down together with the fragment, after the superclass has run its own
     * destroy step.
     */
    override fun onDestroy() {
        super.onDestroy()
        mAgentWeb?.webLifeCycle?.onDestroy()
    }
}
