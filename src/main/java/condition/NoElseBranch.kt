/*
 * Returned after ifTrue or ifFalse ran their block, so orElse ignores elseBlock.
 */
package condition

class NoElseBranch(private val value: Boolean) : BooleanBranch {
    override inline fun orElse(elseBlock: (Boolean) -> Unit) {
        //do nothing
    }
}
