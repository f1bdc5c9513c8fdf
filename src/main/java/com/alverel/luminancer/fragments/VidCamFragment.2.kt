package com.alverel.luminancer.fragments

/**
 * Bundle keys for this fragment's arguments.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
