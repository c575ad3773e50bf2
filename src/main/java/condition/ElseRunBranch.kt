/*
 * Returned by ifTrue or ifFalse when their block was skipped; orElse then runs elseBlock with
 * value.
 */
package condition

class ElseRunBranch(val value: Boolean) : BooleanBranch {
    override inline fun orElse(elseBlock: (Boolean) -> Unit) {
        elseBlock(value)
    }
}
