/*
 * Holds the wallet list for owner entities such as User, and treats two owners as equal when their
 * wallet lists match by contents.
 */
package money.rave.common.backend.entity.wallet

import javax.persistence.MappedSuperclass
import javax.persistence.OneToMany

import money.rave.common.backend.utils.contentsEquals
import money.rave.common.backend.utils.contentsHashCode

@MappedSuperclass
abstract class WalletOwner(wallets: List<Wallet>) {
    @OneToMany var wallets: List<Wallet> = wallets
     private set

    /**
     * Here any two owners with matching wallets are equal, whatever their subclass; User adds its
     * own type check.
     */
    override fun equals(other: Any?): Boolean {
        if(other !is WalletOwner) return false
        if(!this.wallets.contentsEquals(other.wallets)) return false
        return true
    }

    override fun hashCode(): Int = wallets.contentsHashCode()
}
