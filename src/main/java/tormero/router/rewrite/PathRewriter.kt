/*
 * Hook that rewrites a route path, given the launching target.
 */
package tormero.router.rewrite

interface PathRewriter {

    fun rewritePath(target: Any?, path: String?): String?

}
