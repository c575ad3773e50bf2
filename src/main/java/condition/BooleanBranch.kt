package condition

/**
 * Result of ifTrue/ifFalse: orElse runs its block only when the guarded block was skipped.
 */
interface BooleanBranch {
    fun orElse(elseBlock: (Boolean) -> Unit)

    /** Same as orElse. */
    fun otherwise(elseBlock: (Boolean) -> Unit) = orElse(elseBlock)
}
