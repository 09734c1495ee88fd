/*
 * Tags which account request an OnAPIResponse action answers.
 */
package com.obvizo.v2.classicV3.core.users.data.store

enum class APIRequestType { DeleteAccount, ChangePassword }
