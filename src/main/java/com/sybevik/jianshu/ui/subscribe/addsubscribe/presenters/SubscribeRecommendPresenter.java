/*
 * Fills a subscription list with either the user's recent follows or, failing that,
 * recommendations. start asks the home feed whether the user has subscribed and stores the answer
 * in hasSubscribed. loadList then fetches the first page from RecentFollowLoader or
 * RecommendLoader, and loadMore fetches later pages from the same source. buildSeniorItems and
 * buildItems turn each result into display rows, placing header, separator and tag rows told apart
 * by a type code around every entry. Callbacks touch the view only while it reports itself active.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe.presenters;

import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.DefaultEntity;
import com.sybevik.jianshu.core.http.models.DefaultSeniorEntity;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.contract.SubscribeRecommendContract;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.contract.SubscribeRecommendView;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.data.RecentFollowLoader;
import com.sybevik.jianshu.ui.subscribe.addsubscribe.data.RecommendLoader;
import jianshu.foundation.callback.ErrorResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class SubscribeRecommendPresenter implements SubscribeRecommendContract {

    private SubscribeRecommendView view;

    /**
     * Chooses the data source for loadList and loadMore. It starts true and is replaced by the
     * home feed answer, then flips to false when a first page of follows comes back empty.
     */
    private boolean hasSubscribed = true;

    public SubscribeRecommendPresenter(SubscribeRecommendView view) {
        this.view = view;

        view.setPresenter(this);
    }

    private void checkSubscribed() {
        view.showProgress();
        // The progress shown before this call stays up through loadList and is hidden only by that
        // load's callbacks or by an error here.
        ApiManager.getInstance().getHomeFeed(new DefaultHttpCallback<ResponseBody>() {
            @Override
            public void onFailure(int status, String message) {
                super.onFailure(status, message);

                if (view.isActive()) {
                    view.hideProgress();
                    view.displayError();
                }
            }

            @Override
            public void onSuccess(ResponseBody object) {
                if (view.isActive()) {
                    try {
                        // An unreadable body, invalid JSON or a missing or non-boolean
                        // has_subscribed key all land in the catch block below, which hides
                        // progress and shows the error.
                        String json = object.string().trim();

                        JSONObject jsonObject = new JSONObject(json);

                        hasSubscribed = jsonObject.getBoolean("has_subscribed");

                        loadList();
                    } catch (Exception e) {
                        e.printStackTrace();
                        view.hideProgress();
                        view.displayError();
                    }
                }
            }
        });
    }

    @Override
    public void loadList() {
        // Both branches ask for a page of the view's size. Results arriving after the view is no longer
        // active are dropped.
        if (hasSubscribed) {
            // Only followed users and collections are asked for.
            String[] types = new String[]{"User", "Collection"};
            RecentFollowLoader.getInstance()
                    .loadRecentFollows(view.getContext(), view.getPageSize(), types, new ErrorResultCallback<List<DefaultSeniorEntity>, String>() {
                        @Override
                        public void success(List<DefaultSeniorEntity> entities) {
                            if (view.isActive()) {
                                if (entities == null || entities.size() == 0) {
                                    // nothing followed yet, fall back to recommendations
                                    hasSubscribed = false;
                                    // The second loadList call takes the recommendation branch, so
                                    // this fallback happens at most once per load and progress
                                    // stays visible until it ends.
                                    loadList();
                                    return;
                                }
                                view.hideProgress();

                                view.showList(buildSeniorItems(entities, true));
                            }
                        }

                        @Override
                        public void fail(String s) {
                            if (view.isActive()) {
                                view.hideProgress();
                                view.showLoadFailure();
                            }
                        }
                    });
        } else {
            RecommendLoader.getInstance()
                    .loadRecommended(view.getContext(), view.getPageSize(), true, null, new ErrorResultCallback<List<DefaultEntity>, String>() {
                        @Override
                        public void success(List<DefaultEntity> entities) {
                            if (view.isActive()) {
                                view.hideProgress();

                                view.showList(buildItems(entities, true));
                            }
                        }

                        @Override
                        public void fail(String s) {
                            if (view.isActive()) {
                                view.hideProgress();
                                view.showLoadFailure();
                            }
                        }
                    });
        }
    }

    @Override
    public void start() {
        checkSubscribed();
    }

    /**
     * Builds rows for one page of follows. A first page starts with rows of types 32 and 64, and a
     * later page with one type 16 row. Each following entry gets a type 16 separator first. Every
     * entry then gets a type 256 row if its subscription is a user, or 128 if it is a collection,
     * carrying its friends data, followed by the subscription itself. A null or empty input yields
     * an empty list.
     */
    private List<DefaultEntity> buildSeniorItems(List<DefaultSeniorEntity> entities, boolean showSubscribe) {
        // The capacity assumes up to three rows per entry; the header rows may make the list grow
        // past it.
        ArrayList<DefaultEntity> items = new ArrayList<>(entities == null ? 0 : entities.size() * 3);

        if (entities != null && entities.size() > 0) {
            DefaultEntity space;
            if (showSubscribe) {
                space = new DefaultEntity();
                space.setType(32);
                items.add(space);

                space = new DefaultEntity();
                space.setType(64);
                items.add(space);
            } else {
                space = new DefaultEntity();
                space.setType(16);
                items.add(space);
            }

            for (int i = 0; i < entities.size(); i++) {
                if (i > 0) {
                    space = new DefaultEntity();
                    space.setType(16);
                    items.add(space);
                }
                DefaultSeniorEntity seniorEntity = entities.get(i);

                // A subscription that is neither a user nor a collection gets no tag row, only the
                // subscription row.
                if (seniorEntity.subscription.isTypeUser()) {
                    space = new DefaultEntity();
                    space.setType(256);
                    space.friends_count = seniorEntity.friends_count;
                    space.friends = seniorEntity.friends;
                    items.add(space);
                } else if (seniorEntity.subscription.isTypeCollection()) {
                    space = new DefaultEntity();
                    space.setType(128);
                    space.friends = seniorEntity.friends;
                    space.friends_count = seniorEntity.friends_count;
                    items.add(space);
                }

                items.add(seniorEntity.subscription);
            }
        }

        return items;
    }

    @Override
    public void loadMore(int pageIndex, int pageSize, String[] keys, String[] subscriptionIds) {
        // The source is chosen by hasSubscribed as it stands now, so pages that follow a fallback
        // come from recommendations as well.
        if (hasSubscribed) {
            String[] types = new String[]{"User", "Collection"};
            RecentFollowLoader.getInstance()
                    .loadRecentFollows(view.getContext(), view.getPageIndex(), view.getPageSize(), types, subscriptionIds, new ErrorResultCallback<List<DefaultSeniorEntity>, String>() {
                        @Override
                        public void success(List<DefaultSeniorEntity> entities) {
                            if (view.isActive()) {
                                // No fallback on this path: an empty page of follows becomes an
                                // empty list passed to showMoreList.
                                view.showMoreList(buildSeniorItems(entities, false));
                            }
                        }

                        @Override
                        public void fail(String s) {
                            if (view.isActive()) {
                                view.displayError();
                            }
                        }
                    });
        } else {
            RecommendLoader.getInstance()
                    .loadRecommended(view.getContext(), view.getPageIndex(), view.getPageSize(), true, null, keys, new ErrorResultCallback<List<DefaultEntity>, String>() {
                        @Override
                        public void success(List<DefaultEntity> entities) {
                            if (view.isActive()) {
                                view.showMoreList(buildItems(entities, false));
                            }
                        }

                        @Override
                        public void fail(String s) {
                            if (view.isActive()) {
                                view.displayError();
                            }
                        }
                    });
        }
    }

    /**
     * Does the same for recommended entities: a collection gets a type 8 tag row and a user a type
     * 4 row, and the entity itself is added as its own row. For example, a first page with a
     * collection C and a user U gives 32, 64, 8, C, 16, 4, U, which is seven rows.
     */
    private List<DefaultEntity> buildItems(List<DefaultEntity> entities, boolean showHint) {
        ArrayList<DefaultEntity> items = new ArrayList<DefaultEntity>(entities == null ? 0 : entities.size() * 3);

        if (entities != null && entities.size() > 0) {
            DefaultEntity space;
            if (showHint) {
                space = new DefaultEntity();
                space.setType(32);
                items.add(space);

                space = new DefaultEntity();
                space.setType(64);
                items.add(space);
            } else {
                space = new DefaultEntity();
                space.setType(16);
                items.add(space);
            }

            for (int i = 0; i < entities.size(); i++) {
                DefaultEntity object = entities.get(i);
                if (i > 0) {
                    space = new DefaultEntity();
                    space.setType(16);
                    items.add(space);
                }
                if (object.isTypeCollection()) {
                    space = new DefaultEntity();
                    space.setType(8);
                    items.add(space);
                } else if (object.isTypeUser()) {
                    space = new DefaultEntity();
                    space.setType(4);
                    items.add(space);
                }

                items.add(object);
            }
        }

        return items;
    }
}
