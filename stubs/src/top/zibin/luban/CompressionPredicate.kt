// Stand-in for Luban 1.x (top.zibin:Luban), not served: decides which paths are compressed.
package top.zibin.luban

interface CompressionPredicate {
    fun apply(path: String?): Boolean
}
