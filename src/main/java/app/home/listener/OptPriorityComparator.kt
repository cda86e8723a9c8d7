/*
 * Sorts opt entries by swapping the compareValues arguments; for priorities 5 and 2,
 * compareValues(2, 5) is negative, so 5 sorts first.
 */
package app.home.listener

import com.valdanor.tormero.network.protocol.home.QueryOptListResp

/**
 * 按优先级降序排列
 */
class OptPriorityComparator: Comparator<QueryOptListResp.Opt> {
    override fun compare(o1: QueryOptListResp.Opt, o2: QueryOptListResp.Opt): Int =
        compareValues(o2.priority, o1.priority)
}
