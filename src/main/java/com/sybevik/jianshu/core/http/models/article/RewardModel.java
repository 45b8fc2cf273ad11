package com.sybevik.jianshu.core.http.models.article;

import java.io.Serializable;

/**
 * A reader who rewarded the article. Nothing in the app reads its contents yet.
 */
public class RewardModel implements Serializable {
}
