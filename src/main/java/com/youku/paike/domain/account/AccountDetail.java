package com.youku.paike.domain.account;

import com.youku.paike.domain.details.OtherUserInfoBean;

/**
 * The signed-in user's detail from /v3/users/info: the same user record that
 * /v3/users/{uid}/info answers for other users.
 */
public class AccountDetail extends OtherUserInfoBean {
}
