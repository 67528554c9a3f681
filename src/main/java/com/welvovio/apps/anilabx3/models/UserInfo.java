package com.welvovio.apps.anilabx3.models;

import lombok.Getter;
import lombok.Setter;

/**
 * The user of the app's own account (not Shikimori's), as its server describes them.
 */
@Getter
@Setter
public class UserInfo {
    private String noAdsToken;
    /** The premium subscription: its token, its type and its end (in seconds; -1337 for none). */
    private String repositoryToken;
    private RepositoryType repositoryType;
    private long repositorySubscribeTo;

    public enum RepositoryType {
        BASIC, SUBSCRIPTION
    }
}
