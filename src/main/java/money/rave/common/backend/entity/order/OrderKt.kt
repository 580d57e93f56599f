package money.rave.common.backend.entity.order
