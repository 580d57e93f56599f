/*
 * Maps a user row with a unique email, a password, two timestamps defaulting to utc() and a wallet
 * list that the WalletOwner base class holds. Equality and hashing start from that base class's
 * wallet comparison and then add this entity's own columns.
 */
package money.rave.common.backend.entity.user

import java.time.ZonedDateTime

import javax.persistence.Column
import javax.persistence.Entity
import javax.persistence.GeneratedValue
import javax.persistence.GenerationType
import javax.persistence.Id
import javax.persistence.Table

import money.rave.common.backend.date.utc
import money.rave.common.backend.entity.wallet.Wallet
import money.rave.common.backend.entity.wallet.WalletOwner

@Entity
@Table(name = "user")
class User(
        @Id @GeneratedValue(strategy = GenerationType.IDENTITY)
        val id: Int? = null,

        @Column(name = "email", unique = true, nullable = false, length = 256)
        val email: String? = null,

        @Column(name = "password", nullable = false, columnDefinition = "TEXT")
        val password: String? = null,

        wallets: List<Wallet> = emptyList(),

        @Column(name = "created_at", nullable = false)
        val createdAt: ZonedDateTime = utc(),

        @Column(name = "updated_at", nullable = false)
        val updatedAt: ZonedDateTime = utc()
) : WalletOwner(wallets) {
        /**
         * Only another User can match: the wallets are compared first through super, then each
         * column with null-safe comparison. Two unsaved users whose ids are both null are equal
         * when every other field agrees.
         */
        override fun equals(other: Any?): Boolean {
                if(other !is User) return false
                if(!super.equals(other)) return false
                if(this.id != other.id) return false
                if(this.email != other.email) return false
                if(this.password != other.password) return false
                if(this.createdAt != other.createdAt) return false
                if(this.updatedAt != other.updatedAt) return false
                return true
        }

        /**
         * Starts from the wallets' hash and folds in each field with the factor 31, using 0 for a
         * null id, email or password, so users that are equal hash alike.
         */
        override fun hashCode(): Int {
                var result = super.hashCode()
                result = 31 * result + (id?.hashCode() ?: 0)
                result = 31 * result + (email?.hashCode() ?: 0)
                result = 31 * result + (password?.hashCode() ?: 0)
                result = 31 * result + createdAt.hashCode()
                result = 31 * result + updatedAt.hashCode()
                return result
        }
}
