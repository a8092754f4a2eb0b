package com.valbetia.admin.keypad

/**
 * Returns (number, amount) pairs in insertion order, and the list may hold the same number more
 * than once. It is empty when both amounts are zero or less.
 */
private fun expandToEntries(
    numberInput: String,
    selectedKeyword: String?,
    amount: Int,
    reverseAmount: Int,   // 0 = no reverse enabled
    isReverse: Boolean,
    useSlash: Boolean,
): List<Pair<String, Int>> {
    val results = mutableListOf<Pair<String, Int>>()
    if (amount <= 0 && reverseAmount <= 0) return results

    if (selectedKeyword == null) {
        // No keyword selected. When reverse is on and numberInput is 3 digits,
        // expand all permutations.
        if (isReverse && numberInput.length == 3 && amount > 0) {
            // Map permutations to strings; the set keeps insertion order and
            // never emits the same 3-digit number twice.
            val perms = permutations(numberInput.toList())
                .map { it.joinToString("") }
                .toSet()
            // The perms always include numberInput itself, so it keeps amount. For example, "123"
            // with amount 100 and reverseAmount 50 gives six entries, "123" at 100 and five at 50,
            // while "112" gives only three.
            if (reverseAmount > 0) {
                // original gets amount, all other unique perms get reverseAmount
                perms.forEach { perm ->
                    results.add(perm to (if (perm == numberInput) amount else reverseAmount))
                }
            } else {
                // no reverse amount, everyone gets base amount
                perms.forEach { perm -> results.add(perm to amount) }
            }
        } else if (numberInput.length == 3 && amount > 0) {
            results.add(numberInput to amount)
        }
        return results
    }

    // Only the no-keyword branch reads reverseAmount; every keyword entry gets amount.
    when (selectedKeyword) {
        "ရှေ့စီးရီး" -> {
            if (numberInput.length == 2) {
                for (x in 0..9) results.add("$x$numberInput" to amount)
            }
        }
        "အပူးစုံ" -> {
            // 00,11,22,33,44,55,66,77,88,99
            for (x in 0..9) results.add("$x$x" to amount)
        }
        "ရှေ့ပူး" -> {
            // For each digit, the digit twice followed by any other digit, e.g. 112, 113, ...
            for (digit in 0..9) {
                // 90 entries: ten doubled digits times nine other digits.
                for (other in 0..9) {
                    if (other != digit) {
                        results.add("$digit$digit$other" to amount)
                    }
                }
            }
        }
        "မရှေ့နောက်" -> {
            // Empty input or a trailing non-digit gives an empty list. When the last digit is odd,
            // e.g. 3, "33" is added twice.
            val last = numberInput.takeLast(1).firstOrNull()?.takeIf { it.isDigit() }
                ?: return results
            // pairs: [1,last],[last,1],[3,last],[last,3],[5,last],[last,5],[7,last],[last,7],[9,last],[last,9]
            for (n in listOf('1', '3', '5', '7', '9')) {
                results.add("$n$last" to amount)
                results.add("$last$n" to amount)
            }
        }
        "နောက်စီးရီး" -> {
            if (numberInput.length == 2) {
                // numberInput + x
                for (x in 0..9) results.add("$numberInput$x" to amount)
            }
        }
        "လယ်စီးရီး" -> {
            if (numberInput.length == 2) {
                // digit0 + x + digit1
                val a = numberInput[0]
                val b = numberInput[1]
                for (x in 0..9) results.add("$a$x$b" to amount)
            }
        }
        "မရှေ့ကပ်" -> {
            val last = numberInput.takeLast(1).firstOrNull()?.takeIf { it.isDigit() }
                ?: return results
            for (n in listOf('1', '3', '5', '7', '9')) {
                results.add("$n$last" to amount)
            }
        }
        "ညီကို" -> {
            val pairs = listOf(
                "01","12","23","34","45","56","67","78","89","90",
                "10","21","32","43","54","65","76","87","98","09"
            )
            pairs.forEach { results.add(it to amount) }
        }
        "နောက်" -> {
            // any two digits followed by the last input digit
            val last = numberInput.filter { it.isDigit() }.lastOrNull()?.takeIf { it.isDigit() }
                ?: return results
            val digit = last.digitToInt()
            // 100 entries, "00d" through "99d".
            for (i in 0..99) {
                val prefix = i.toString().padStart(2, '0')
                results.add("$prefix$digit" to amount)
            }
        }
        "ဘရိတ်" -> {
            // Brake: ONLY numbers whose digit sum % 10 == last input digit
            val keyword = numberInput.filter { it.isDigit() }.lastOrNull()
                ?: return results
            if (!keyword.isDigit()) return results
            val kd = keyword.digitToInt()
            for (i in 0..999) {
                val s = i.toString().padStart(3, '0')
                val sum = s[0].digitToInt() + s[1].digitToInt() + s[2].digitToInt()
                // A digit sum runs 0..27, and every last digit matches exactly 100 numbers, one
                // per leading pair. For 5: 005, 014, ..., 500.
                if (sum % 10 == kd) {
                    results.add(s to amount)
                }
            }
        }
        "မနောက်ကပ်" -> {
            val last = numberInput.takeLast(1).firstOrNull()?.takeIf { it.isDigit() }
                ?: return results
            for (n in listOf('1', '3', '5', '7', '9')) {
                results.add("$last$n" to amount)
            }
        }
        "စုံရှေ့နုတ်" -> {
            // When the last digit is even, e.g. 4, "44" is added twice.
            val last = numberInput.takeLast(1).firstOrNull()?.takeIf { it.isDigit() }
                ?: return results
            for (n in listOf('0', '2', '4', '6', '8')) {
                results.add("$n$last" to amount)
                results.add("$last$n" to amount)
            }
        }
        "ညီ" -> {
            val pairs = listOf("01","12","23","34","45","56","67","78","89","90")
            pairs.forEach { results.add(it to amount) }
        }
        "မမ" -> {
            // odd+odd
            val odds = listOf('1','3','5','7','9')
            for (a in odds) for (b in odds) {
                results.add("$a$b" to amount)
            }
        }
        "ကို" -> {
            val pairs = listOf("10","21","32","43","54","65","76","87","98","09")
            pairs.forEach { results.add(it to amount) }
        }
        "ခွေ" -> {
            // unique digit permutations (nPr), no same digit twice
            val digits = numberInput.filter { it.isDigit() }.toSet()
            // toSet drops repeated digits. n distinct digits give n*(n-1) pairs, e.g. "1223" gives
            // 6, and fewer than two distinct digits give none.
            for (a in digits) for (b in digits) {
                if (a != b) results.add("$a$b" to amount)
            }
        }
        "လယ်" -> {
            // last input digit sandwiched in the middle of a 3-digit number
            val last = numberInput.filter { it.isDigit() }.lastOrNull()?.takeIf { it.isDigit() }
                ?: return results
            val digit = last.digitToInt()
            for (i in 0..99) {
                val s = i.toString().padStart(2, '0')
                // s[0] + digit + s[1]
                results.add("${s[0]}${digit}${s[1]}" to amount)
            }
        }
        "အခွ" -> {
            // all 3-digit numbers of the form XYX where Y != X
            for (x in 0..9) for (y in 0..9) {
                // 90 entries: ten outer digits times nine middle digits.
                if (y != x) results.add("$x$y$x" to amount)
            }
        }
        "အပါ" -> {
            // last digit in any position of 3-digit number
            val last = numberInput.takeLast(1).firstOrNull()
                ?: return results
            if (!last.isDigit()) return results
            // Keeps 271 of 1000 numbers, the 729 without the digit being excluded.
            for (i in 0..999) {
                val s = i.toString().padStart(3, '0')
                if (s.contains(last)) results.add(s to amount)
            }
        }
        "စုံမ" -> {
            // even first, odd second
            val evens = listOf('0','2','4','6','8')
            val odds = listOf('1','3','5','7','9')
            for (a in evens) for (b in odds) results.add("$a$b" to amount)
        }
        "ထိပ်" -> {
            val last = numberInput.filter { it.isDigit() }.lastOrNull()?.takeIf { it.isDigit() }
                ?: return results
            val digit = last.digitToInt()
            for (i in 0..99) {
                val s = i.toString().padStart(2, '0')
                results.add("$digit$s" to amount)
            }
        }
        "ပါဝါ" -> {
            val pairs = listOf("05","16","27","38","49","50","61","72","83","94")
            pairs.forEach { results.add(it to amount) }
        }
        "မစုံ" -> {
            // odd first, even second
            val odds = listOf('1','3','5','7','9')
            val evens = listOf('0','2','4','6','8')
            for (a in odds) for (b in evens) results.add("$a$b" to amount)
        }
        "မပူး" -> {
            val odds = listOf('1','3','5','7','9')
            for (d in odds) results.add("$d$d" to amount)
        }
        "အကပ်" -> {
            // "left/right": pair every left digit with every right digit, both ways
            val parts = numberInput.split('/')
            // Needs exactly one slash. "12/34" gives eight entries: 13, 31, 14, 41, 23, 32, 24,
            // 42. When the two sides share digits, pairs repeat, e.g. "12/12" adds 12 and 21 twice
            // each.
            if (parts.size == 2) {
                val leftDigits = parts[0].filter { it.isDigit() }.toSet()
                val rightDigits = parts[1].filter { it.isDigit() }.toSet()
                if (leftDigits.isNotEmpty() && rightDigits.isNotEmpty()) {
                    for (a in leftDigits) for (b in rightDigits) {
                        if (a != b) {
                            results.add("$a$b" to amount)
                            results.add("$b$a" to amount)
                        } else {
                            results.add("$a$b" to amount)
                        }
                    }
                }
            }
        }
        "နောက်ပူး" -> {
            // any other digit followed by the digit twice, e.g. 011, 211, ...
            for (digit in 0..9) {
                for (other in 0..9) {
                    if (other != digit) {
                        results.add("$other$digit$digit" to amount)
                    }
                }
            }
        }
        "ခွေပူး" -> {
            // all digit pairs including doubles
            val digits = numberInput.filter { it.isDigit() }.toSet()
            // n distinct digits give n*n pairs, e.g. "12" gives 11, 12, 21, 22.
            for (a in digits) for (b in digits) {
                results.add("$a$b" to amount)
            }
        }
        "စုံရှေ့နောက်" -> {
            val last = numberInput.takeLast(1).firstOrNull()?.takeIf { it.isDigit() }
                ?: return results
            for (n in listOf('0', '2', '4', '6', '8')) {
                results.add("$n$last" to amount)
                results.add("$last$n" to amount)
            }
        }
        "စုံစုံ" -> {
            val evens = listOf('0','2','4','6','8')
            for (a in evens) for (b in evens) results.add("$a$b" to amount)
        }
        "စုံပူး" -> {
            val evens = listOf('0','2','4','6','8')
            for (d in evens) results.add("$d$d" to amount)
        }
        "ထွိုင်" -> {
            // 000,111,...,999
            for (x in 0..9) results.add("$x$x$x" to amount)
        }
        "နက္ခတ်" -> {
            val pairs = listOf("07","18","24","35","42","53","69","70","81","96")
            pairs.forEach { results.add(it to amount) }
        }
        "စုံနောက်ကပ်" -> {
            val last = numberInput.takeLast(1).firstOrNull()?.takeIf { it.isDigit() }
                ?: return results
            for (n in listOf('0', '2', '4', '6', '8')) {
                results.add("$last$n" to amount)
            }
        }
        "စုံရှေ့ကပ်" -> {
            val last = numberInput.takeLast(1).firstOrNull()?.takeIf { it.isDigit() }
                ?: return results
            for (n in listOf('0', '2', '4', '6', '8')) {
                results.add("$n$last" to amount)
            }
        }
        "ရာပြည်." -> {
            // 100,200,...,900
            for (d in 1..9) {
                // Starts at 1, so 000 is never added.
                results.add("${d}00" to amount)
            }
        }
        // unknown keyword: plain 2-digit number
        else -> {
            // Reached only with a non-null keyword. This takes exactly two characters, while a
            // null keyword takes only three.
            if (numberInput.length == 2 && amount > 0) {
                results.add(numberInput to amount)
            }
        }
    }
    return results
}

/**
 * Returns every ordering of items, each once. The empty list has exactly one ordering, which ends
 * the recursion. Each head is appended last, so the input order is not necessarily first.
 */
private fun <T> permutations(items: List<T>): Set<List<T>> {
    if (items.isEmpty()) return setOf(emptyList())
    return items.indices.flatMap { i ->
        val head = items[i]
        // List minus element drops only the first equal item, so a repeated digit stays in the
        // tail. For "121", i=2 leaves tail "21", the same as i=0, and toSet below merges the
        // results.
        val tail = items - head
        permutations(tail).map { perm -> perm + head }
    }.toSet()  // deduplicate: equal items at different positions give the same perms, e.g. "121" for i=0 and i=2
}
