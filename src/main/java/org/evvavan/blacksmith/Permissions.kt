/*
 * Builds permission predicates. role(...) gives a check that passes when the message author holds
 * at least one of the listed role names on the message's server.
 */
package org.evvavan.blacksmith

import de.btobastian.javacord.entities.User
import de.btobastian.javacord.entities.message.Message
import de.btobastian.javacord.entities.permissions.Role

class Permissions {

    companion object {

        fun role(vararg roles: String): (Message) -> Boolean = { message ->

            val author: User = message.author
            val channelReceiver = message.channelReceiver
            val authorRoles: Collection<Role> = author.getRoles(channelReceiver.server)

            authorRoles.any { roles.contains(it.name) }

        }

    }

}
