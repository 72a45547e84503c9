// Stand-in for the NetEase IM SDK's full-text search (LuceneService): finds stored messages by their text.
package com.netease.nimlib.sdk.lucene;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;

import java.util.List;

public interface LuceneService {
    /** One record per session, holding its newest hit and the number of hits. */
    InvocationFuture<List<MsgIndexRecord>> searchAllSession(String keyword, int limit);

    /** One record per hit in the session, newest first; pageIndex counts from 0. */
    InvocationFuture<List<MsgIndexRecord>> searchSessionPage(String keyword, SessionTypeEnum type, String sessionId, int pageIndex, int pageSize);
}
