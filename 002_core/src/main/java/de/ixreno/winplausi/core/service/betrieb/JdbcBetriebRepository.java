/*
 * Stores and loads Betrieb objects in the Betrieb table with Spring's JdbcTemplate. The six key
 * columns are ordinary integers, while the BetriebsdatenManager is serialized, compressed and kept
 * in the binary daten column. BetriebRowMapper reverses this: it builds the key through
 * BetriebsSchluesselRowMapper and decompresses daten. Saving is done as delete-by-key followed by
 * insert, so a stored Betrieb gets a new generated id each time.
 */
package de.ixreno.winplausi.core.service.betrieb;

import de.ixreno.winplausi.core.model.betrieb.Betrieb;
import de.ixreno.winplausi.core.model.betrieb.BetriebsSchluessel;
import de.ixreno.winplausi.core.model.betrieb.BetriebsdatenManager;
import de.ixreno.winplausi.core.service.BetriebRepository;
import de.ixreno.winplausi.core.util.ObjectCompressionUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.stereotype.Repository;

/**
 * JDBC implementation of {@linkplain BetriebRepository}. Operations are implemented with simple JDBC operations, storing
 * the Betriebsdaten compressed in a binary column. Implemented with {@link JdbcTemplate}.
 * 
 * @see BetriebRepository
 */
@Repository
public class JdbcBetriebRepository implements BetriebRepository {

	/**
	 * Both row mappers read columns by name, so the order here only matters to the SQL itself.
	 */
	private static final String SELECT_BETRIEB = 
            "select id, betriebsnummer, land, buchstelle, betriebsart, rechtsform, waldBesitzArt, daten from Betrieb";

    /**
     * Parameter order is betriebsnummer, buchstelle, land; this differs from the SELECT and the
     * WHERE clauses, and saveBetrieb must bind in exactly this order.
     */
    private static final String INSERT_BETRIEB = "insert into betrieb (betriebsnummer,buchstelle,land,betriebsart,rechtsform,waldBesitzArt,daten) "
			+ "VALUES (?,?,?,?,?,?,?)";

	private JdbcTemplate jdbcTemplate;

	/**
	 * Creates a new JdbcBetriebRepository.
	 * @param dataSource the data source to operate on
	 */
    @Autowired
    public JdbcBetriebRepository(@Qualifier("winPlausiDataSource") DataSource dataSource) {
        // The template is built once over the qualified data source and serves every query in this
        // class.
        this.jdbcTemplate = new JdbcTemplate(dataSource);
    }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
    public Betrieb storeBetrieb(Betrieb betrieb) {
    	// The delete matches the six key columns of the current Schluessel, not the id, and
    	// saveBetrieb then inserts a fresh row and overwrites the id.
    	if (betrieb.getId() != null) removeBetrieb(betrieb);
    	saveBetrieb(betrieb);
    	return betrieb;
    }
    
	private void saveBetrieb(final Betrieb betrieb) {
		KeyHolder keyHolder = new GeneratedKeyHolder();
		
    	jdbcTemplate.update(new PreparedStatementCreator() {
			@Override
            public PreparedStatement createPreparedStatement(
            		Connection connection) throws SQLException {
	            // RETURN_GENERATED_KEYS is needed so the driver hands back the new id for
	            // keyHolder to read afterwards.
	            PreparedStatement ps = connection.prepareStatement(
	            		INSERT_BETRIEB, Statement.RETURN_GENERATED_KEYS);

	            int param = 1;
	            ps.setInt(param++, betrieb.getBetriebsnummer());
	            ps.setInt(param++, betrieb.getBuchstelle());
	            ps.setInt(param++, betrieb.getLand());
	            ps.setInt(param++, betrieb.getSchluessel().getBetriebsart());
	            ps.setInt(param++, betrieb.getSchluessel().getRechtsform());
	            ps.setInt(param++, betrieb.getSchluessel().getWaldBesitzArt());
	            // Compresses the whole manager object into bytes; BetriebRowMapper decompresses
	            // and casts it back on every read.
	            ps.setBytes(param++, ObjectCompressionUtil.compressObject(betrieb.getBetriebsdatenManager()));
	            
	            return ps;
            }
		}, keyHolder);
    	
    	// getKey expects exactly one generated key. The id is written onto the passed object,
    	// which storeBetrieb then returns.
    	betrieb.setId(keyHolder.getKey().longValue());
    }
    
	/**
	 * {@inheritDoc}
	 */
	@Override
    public List<Betrieb> findAll() {
	    // Every row's daten column is decompressed, so cost grows with the size of the stored
	    // data, not just the row count.
	    return jdbcTemplate.query(SELECT_BETRIEB, new BetriebRowMapper());
    }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
    public Betrieb findBySchluessel(BetriebsSchluessel betriebsSchluessel) {
		String sql = SELECT_BETRIEB + " where betriebsnummer=? and land=? and buchstelle=? and betriebsart=? and rechtsform=? and "
				+ "waldBesitzArt=?";
		// queryForObject throws EmptyResultDataAccessException when no row matches and
		// IncorrectResultSizeDataAccessException when more than one does.
		return jdbcTemplate.queryForObject(sql, new BetriebRowMapper(), new Object[] { betriebsSchluessel.getBetriebsnummer(), 
				betriebsSchluessel.getLand(), betriebsSchluessel.getBuchstelle(), betriebsSchluessel.getBetriebsart(), 
				betriebsSchluessel.getRechtsform(), betriebsSchluessel.getWaldBesitzArt() });	    
    }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
    public boolean isBetriebsNrExisting(int betriebsNr) {
		String sql = SELECT_BETRIEB + " where betriebsnummer=?";
		Integer[] args = new Integer[] { betriebsNr };
		// Full rows are mapped, including decompressing daten, only to test whether the list is
		// empty.
		List<Betrieb> results = jdbcTemplate.query(sql, args, new BetriebRowMapper());	    
		return !results.isEmpty();
    }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
    public boolean isBetriebExisting(int betriebsnummer, int land, int buchstelle) {
		String sql= SELECT_BETRIEB + " where betriebsnummer=? AND land =? AND buchstelle =?";
		Integer[] args = new Integer[]{betriebsnummer, land, buchstelle};
		List<Betrieb> results = jdbcTemplate.query(sql, args, new BetriebRowMapper());	 
		return !results.isEmpty();
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
    public List<BetriebsSchluessel> findAllSchluessel() {
		// Reuses the full SELECT, but this mapper reads only the key columns and never touches
		// daten.
		return jdbcTemplate.query(SELECT_BETRIEB, new BetriebsSchluesselRowMapper());
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
    public void removeBetrieb(Betrieb betrieb) {
		BetriebsSchluessel schluessel = betrieb.getSchluessel();
		// Removes every row with this key, which may be none or several, and leaves the object's
		// id unchanged.
		jdbcTemplate.update("delete from Betrieb where betriebsnummer=? and land=? and buchstelle=? and betriebsart=? and rechtsform=? and waldBesitzArt=?",
				new Object[] { schluessel.getBetriebsnummer(), schluessel.getLand(), schluessel.getBuchstelle(), 
				schluessel.getBetriebsart(), schluessel.getRechtsform(), schluessel.getWaldBesitzArt() });
    }

	/* (non-Javadoc)
	 * @see de.ixreno.winplausi.core.service.BetriebRepository#resetRepository()
	 */
	@Override
	public void resetRepository() {
		// The connection is taken straight from the data source and closed by try-with-resources.
		// The cleanup script runs before the schema script, so the table is dropped and then
		// created again empty.
		try (Connection connection = jdbcTemplate.getDataSource().getConnection()) {
			ResourceDatabasePopulator databasePopulator = new ResourceDatabasePopulator();
			databasePopulator.setSqlScriptEncoding("UTF-8");
			databasePopulator.addScript(new ClassPathResource("sql/cleanup.sql"));
			databasePopulator.addScript(new ClassPathResource("sql/schema.sql"));
			databasePopulator.populate(connection);
		} catch (SQLException e) {
			// Script failures surface as Spring's unchecked ScriptException, so only connection
			// errors arrive here wrapped.
			throw new IllegalStateException(e);
		}
	}

	/* (non-Javadoc)
	 * @see de.ixreno.winplausi.core.service.BetriebRepository#getBetriebsCount()
	 */
	@Override
	public int getBetriebsCount() {
		return jdbcTemplate.queryForObject("select count(0) from Betrieb", Integer.class);
	}

	/* (non-Javadoc)
	 * @see de.ixreno.winplausi.core.service.BetriebRepository#hasBetrieb(de.ixreno.winplausi.core.model.betrieb.Betrieb)
	 */
	@Override
    public boolean hasBetrieb(Betrieb betrieb) {
		BetriebsSchluessel schluessel = betrieb.getSchluessel();
	    // The Integer count is unboxed for the comparison, so any matching row gives true.
	    return jdbcTemplate.queryForObject(
	    		   "select count(0) from Betrieb where betriebsnummer=? and land=? and buchstelle=? and betriebsart=? and rechtsform=? and waldBesitzArt=?", 
	    		   Integer.class, 
	    		   new Object[] {schluessel.getBetriebsnummer(), schluessel.getLand(), schluessel.getBuchstelle(), 
	    		   schluessel.getBetriebsart(), schluessel.getRechtsform(), schluessel.getWaldBesitzArt() }) > 0;
    }
	
	/**
	 * Looks up a Win Betrieb by buchstelle, betriebsnummer and land only, ignoring the other key
	 * columns; none or several matches throw as in findBySchluessel.
	 */
	@Override
	public Betrieb getWinBetriebByCharacteristics(int buchstelle, int betriebsnummer, int land) {
		String sql = SELECT_BETRIEB + " where buchstelle=? and betriebsnummer=? and land=?";
		return jdbcTemplate.queryForObject(sql, new BetriebRowMapper(), new Object[] { buchstelle, betriebsnummer, land });	    
	}

	/**
	 * Same as the Win lookup, but filters on waldbesitzart instead of buchstelle.
	 */
	@Override
	public Betrieb getFsnBetriebByCharacteristics(int waldBesitzArt, int betriebsnummer, int land) {
		String sql = SELECT_BETRIEB + " where waldbesitzart=? and betriebsnummer=? and land=?";
		return jdbcTemplate.queryForObject(sql, new BetriebRowMapper(), new Object[] { waldBesitzArt, betriebsnummer, land });	    
	}
	
	/*
	 * RowMappers
	 */
	class BetriebsSchluesselRowMapper implements RowMapper<BetriebsSchluessel> {
		
		/* (non-Javadoc)
		 * @see org.springframework.jdbc.core.RowMapper#mapRow(java.sql.ResultSet, int)
		 */
		@Override
        public BetriebsSchluessel mapRow(ResultSet rs, int rowNum) throws SQLException {
			// Starts from an empty key and fills all six fields from the row.
			BetriebsSchluessel schluessel = BetriebsSchluessel.createEmptySchluessel();
			schluessel.setBetriebsnummer(rs.getInt("betriebsnummer"));
			schluessel.setLand(rs.getInt("land"));
			schluessel.setBuchstelle(rs.getInt("buchstelle"));
			schluessel.setBetriebsart(rs.getInt("betriebsart"));
			schluessel.setRechtsform(rs.getInt("rechtsform"));
			schluessel.setWaldBesitzArt(rs.getInt("waldBesitzArt"));
	        return schluessel;
        }
	}
	
	class BetriebRowMapper implements RowMapper<Betrieb> {
		
		/* (non-Javadoc)
		 * @see org.springframework.jdbc.core.RowMapper#mapRow(java.sql.ResultSet, int)
		 */
		@Override
        public Betrieb mapRow(ResultSet rs, int rowNum) throws SQLException {
			// Builds the key with the other mapper on the same row, so both mappers stay in step
			// on column names.
			BetriebsSchluessel schluessel = new BetriebsSchluesselRowMapper().mapRow(rs, rowNum);
	        // The cast relies on daten having been written by saveBetrieb from a
	        // BetriebsdatenManager.
	        BetriebsdatenManager manager = (BetriebsdatenManager)ObjectCompressionUtil.uncompressObject(rs.getBytes("daten"));
	        Betrieb betrieb = new Betrieb(schluessel, manager);
	        betrieb.setId(rs.getLong("id"));
	        return betrieb;
        }
	}
}
