/*
 * A search-result page for one tab of the result pager. It is built only through newInstance,
 * which stores the keyword in the fragment's arguments.
 */
package com.obrovan.wireless.search.searchresult

import android.os.Bundle

import androidx.recyclerview.widget.RecyclerView

import com.obrovan.wireless.search.BaseSearchResultFragment

class SearchResultGroupFragment : BaseSearchResultFragment() {
    companion object {
        /**
         * A null keyword is stored as is under "searchKeyWord", the same argument key the manager
         * fragment's factory uses.
         */
        fun newInstance(keyword: String?): SearchResultGroupFragment {
            val searchSameNoteFragment = SearchResultGroupFragment()
            val bundle = Bundle()
            bundle.putString("searchKeyWord", keyword)
            searchSameNoteFragment.arguments = bundle
            return searchSameNoteFragment
        }
    }

    override fun getAdapter(): RecyclerView.Adapter<*> {
        TODO("not implemented")
    }


}
