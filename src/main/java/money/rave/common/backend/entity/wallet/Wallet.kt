/*
 * Maps a wallet row: a generated id, a market stored by its enum name, a creation time defaulting
 * to utc(), and the balances whose wallet field points back at it.
 */
package money.rave.common.backend.entity.wallet

import java.time.ZonedDateTime

import javax.persistence.Column
import javax.persistence.Entity
import javax.persistence.EnumType
import javax.persistence.Enumerated
import javax.persistence.GeneratedValue
import javax.persistence.GenerationType
import javax.persistence.Id
import javax.persistence.OneToMany
import javax.persistence.Table

import money.rave.common.backend.date.utc
import money.rave.common.backend.enumeration.Market

/**
 * As a data class its equals, hashCode and toString include balances; Balance counts its wallet by
 * id alone, so the two never call each other in a loop.
 */
@Entity
@Table(name = "wallet")
data class Wallet(
        @Id @GeneratedValue(strategy = GenerationType.IDENTITY)
        val id: Int? = null,

        @Enumerated(EnumType.STRING)
        @Column(name = "market", nullable = false)
        val market: Market? = null,

        @OneToMany(mappedBy = "wallet")
        val balances: List<Balance> = emptyList(),

        @Column(name = "created_at", nullable = false)
        val createdAt: ZonedDateTime = utc()
)
