package condition

/**
 * true 执行  trueBlock ,然后忽略 orElse
 * 反之执行 orElse 的 elseBlock */
inline fun ifTrue(value: Boolean, trueBlock: (Boolean) -> Unit): BooleanBranch {
    // The branch returned tells a chained orElse whether to run its block.
    return if (value) {
        trueBlock(value)
        NoElseBranch(value)
    } else {
        ElseRunBranch(value)
    }
}
/**
 * false 才会执行 falseBlock
 * 反之忽略 falseBlock, 执行 orElse 的 elseBlock */
inline fun ifFalse(value: Boolean, falseBlock: (Boolean) -> Unit): BooleanBranch {
    // Inline, so either block may return from the calling function.
    return if (!value) {
        falseBlock(value)
        NoElseBranch(value)
    } else {
        ElseRunBranch(value)
    }
}
